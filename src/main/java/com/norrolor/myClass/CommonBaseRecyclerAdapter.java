/*
 * Base RecyclerView adapter that keeps the context, the row list and the row layout id for
 * subclasses. The framework's create and bind calls are passed straight to the two abstract
 * methods, which build and fill the holders. The row count comes from the shared list.
 */
package com.norrolor.myClass;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView counterpart of CommonBaseAdapter.
 */
public abstract class CommonBaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected List<T> datas;
    protected int resourceId;

    public CommonBaseRecyclerAdapter(Context context, List<T> datas, int resourceId) {
        this.context = context;
        this.datas = datas;
        this.resourceId = resourceId;
    }

    public abstract CommonRecyclerViewHolder onCreateViewHolderAbs(ViewGroup parent);

    public abstract void onBindViewHolderAbs(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is dropped, so every row gets the same kind of holder from
        // onCreateViewHolderAbs.
        return onCreateViewHolderAbs(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolderAbs(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return datas == null ? 0 : datas.size();
    }

    /**
     * Adds nothing to RecyclerView.ViewHolder; it gives onCreateViewHolderAbs a concrete return
     * type.
     */
    public static class CommonRecyclerViewHolder extends RecyclerView.ViewHolder {
        public CommonRecyclerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
