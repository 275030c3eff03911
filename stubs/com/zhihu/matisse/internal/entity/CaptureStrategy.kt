/*
 * Stand-in for Matisse's CaptureStrategy (com.zhihu.matisse.internal.entity, not served): where a
 * camera capture would be stored (public folder or not, FileProvider authority).
 */
package com.zhihu.matisse.internal.entity

class CaptureStrategy(val isPublic: Boolean, val authority: String)
