/*
 * One-method callback interface whose holder calls onClick with an int position.
 */
package com.melrotec.SpecialView.flashview.listener;

/**
 * 轮播图点击回调, position为被点击图片在列表中的序号
 */
public interface FlashViewListener {
    void onClick(int position);
}
