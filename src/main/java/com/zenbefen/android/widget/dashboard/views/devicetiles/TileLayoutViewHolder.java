/*
 * Plain holder for the adapter's empty filler cells, which the adapter creates with a bare
 * TileLayout.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class TileLayoutViewHolder extends RecyclerView.ViewHolder {

    TileLayoutViewHolder(View itemView) {
        super(itemView);
    }

}
