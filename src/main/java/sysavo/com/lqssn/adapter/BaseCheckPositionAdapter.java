/*
 * Base for single-choice list adapters that inflate R.layout.item_check and keep the chosen row
 * index in selectedPosition, which starts at 0.
 */
package sysavo.com.lqssn.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import sysavo.com.lqssn.R;

public abstract class BaseCheckPositionAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    protected int selectedPosition;

    protected BaseCheckPositionAdapter() {
        super(R.layout.item_check);
    }
}
