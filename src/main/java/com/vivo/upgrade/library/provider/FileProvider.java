package com.vivo.upgrade.library.provider;

/**
 * Hands the downloaded apk to the package installer as a content uri (authority
 * "<package>.upgrade", paths in res/xml/vivo_upgrade_file_paths.xml).
 */
public class FileProvider extends androidx.core.content.FileProvider {
}
