package com.selrodex.bracescamera.other;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** Draws the photo as it is. */
public class NoneFilter extends GPUImageFilter {
}
