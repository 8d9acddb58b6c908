package com.belvonor.library.ui.widget;

/**
 * 置顶按钮点击监听
 */
public abstract class OnTopButtonClickListener {
    /**
     * 按钮点击
     */
    public abstract void onClick();
}
