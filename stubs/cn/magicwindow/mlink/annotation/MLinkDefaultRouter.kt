// Stand-in for MagicWindow mLink (not served): marks the activity a deep link opens by default.
package cn.magicwindow.mlink.annotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class MLinkDefaultRouter
