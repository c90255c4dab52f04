package com.fenletix.share;

import androidx.core.content.FileProvider;

/**
 * Feature: 系统分享提供器
 */
public class SystemShareProvider extends FileProvider {

}
