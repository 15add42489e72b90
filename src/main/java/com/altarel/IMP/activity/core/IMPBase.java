package com.altarel.IMP.activity.core;

/**
 * Marks the IMP-based screens.
 */
public interface IMPBase {
}
