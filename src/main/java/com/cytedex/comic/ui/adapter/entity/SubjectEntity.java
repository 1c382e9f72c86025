/*
 * Wraps an item type and a payload for a multi-type adapter; both are set once in the constructor
 * and never change afterwards.
 */
package com.cytedex.comic.ui.adapter.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class SubjectEntity implements MultiItemEntity {

    private int itemType;
    private Object data;
    public SubjectEntity(int type, Object data){
        this.itemType = type;
        this.data = data;
    }
    public Object getData() {
        return data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
