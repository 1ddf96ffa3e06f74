/*
 * Puts each string in the title view and marks that view selected when its index in the data
 * equals the inherited selectedPosition.
 */
package sysavo.com.lqssn.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import sysavo.com.lqssn.R;

public class CheckAdapter extends BaseCheckPositionAdapter<String, BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder helper, String item) {
        int position = getItemPosition(item);
        helper.setText(R.id.title, item);
        helper.getView(R.id.title).setSelected(selectedPosition == position);
    }
}
