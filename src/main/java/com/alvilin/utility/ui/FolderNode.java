package com.alvilin.utility.ui;

/**
 * An entry of a navigation tree: a {@link Folder} or a {@link FolderItem}.
 */
public interface FolderNode
{
    String getName();
}
