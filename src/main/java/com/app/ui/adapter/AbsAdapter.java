/*
 * Base list adapter that keeps its items in a raw Vector and leaves row building to subclasses
 * through getView. setContents replaces the items, addContents appends, and removeAll clears; each
 * notifies attached views. getCount and getItem treat a null or empty store as having no rows, and
 * getItem clamps a position beyond the end to the last item.
 */
package com.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Vector;

/**
 * 适配器基类，继承了BaseAdapter
 * 
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class AbsAdapter extends BaseAdapter {

    // Raw-typed, so callers cast what getItem returns; the null checks elsewhere let a subclass
    // reset this field to null safely.
    protected Vector mContent = new Vector();
    protected final Context mContext;
    protected final LayoutInflater mInflater;
    protected boolean mIsEditable = false;
    protected int expandePosition = -1;

    public AbsAdapter(Context context) {
        this(context, null);
    }

    public AbsAdapter(Context context, List<?> content) {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        if (content != null) {
            // With no list the adapter starts empty and does not notify.
            setContents(content);
        }
    }

    /**
     * 设置列表内容
     */
    public void setContents(List<?> contents) {
        if (mContent == null) {
            mContent = new Vector();
        }

        mContent.clear();
        // contents must be non-null: addAll(null) throws NullPointerException after the clear has
        // already emptied the list.
        mContent.addAll(contents);

        notifyDataSetChanged();
    }

    /**
     * 增加列表内容
     */
    public void addContents(List contents) {
        if (mContent == null) {
            mContent = new Vector();
        }

        mContent.addAll(contents);

        notifyDataSetChanged();
    }

    /**
     * 获取列表数据
     */
    public Vector<?> getContents() {
        return mContent;
    }

    @Override
    public int getCount() {
        int count = 0;
        if ((mContent != null) && (!mContent.isEmpty())) {
            count = mContent.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object result = null;
        if ((mContent != null) && (!mContent.isEmpty())) {
            // Example: with 3 items, position 5 reads index 2. A negative position is not clamped
            // and makes get throw.
            int i = position > mContent.size() - 1 ? mContent.size() - 1 : position;
            result = mContent.get(i);
        }

        return result;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across data changes.
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * 设置可编辑
     */
    public void setEditable(boolean editable) {

    }

    /**
     * 当前是否为编辑状态
     */
    public boolean isEditable() {
        return mIsEditable;
    }

    /**
     * 扩展的索引id
     */
    public int expandePosition() {
        // Starts at -1; nothing in this class changes it.
        return expandePosition;
    }

    /**
     * 清空
     */
    public void removeAll() {
        // Notifies only when something was actually removed, avoiding a needless redraw.
        if (mContent != null && !mContent.isEmpty()) {
            mContent.removeAllElements();
            notifyDataSetChanged();
        }
    }
}
