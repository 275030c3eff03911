// Stand-in for UpdateAppUtils' UpdateAppBean (not served): the parsed answer of the update check.
package com.vector.update_app;

public class UpdateAppBean {
    private String update;
    private String newVersion;
    private String apkFileUrl;
    private String updateLog;
    private boolean constraint;

    /** "Yes" when there is a new version. */
    public UpdateAppBean setUpdate(String update) { this.update = update; return this; }
    public UpdateAppBean setNewVersion(String newVersion) { this.newVersion = newVersion; return this; }
    public UpdateAppBean setApkFileUrl(String apkFileUrl) { this.apkFileUrl = apkFileUrl; return this; }
    public UpdateAppBean setUpdateLog(String updateLog) { this.updateLog = updateLog; return this; }
    /** A forced update: the dialog can't be dismissed without updating. */
    public UpdateAppBean setConstraint(boolean constraint) { this.constraint = constraint; return this; }

    public boolean isUpdate() { return "Yes".equals(update); }
    public String getNewVersion() { return newVersion; }
    public String getApkFileUrl() { return apkFileUrl; }
    public String getUpdateLog() { return updateLog; }
    public boolean isConstraint() { return constraint; }
}
