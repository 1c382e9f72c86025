package com.chad.library.adapter.base.entity;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity (library not served), written from
 * this app's callers: an item that names its own view type.
 */
public interface MultiItemEntity {

    int getItemType();
}
