/*
 * Callback for file rows: a plain tap with the path, and a menu tap that also carries an index.
 */
package com.zenravio.exclmail.adpater;

import android.view.View;

public interface ItemClick {


    void onItemClick(View view, String data);
    void onMenuItemClick( int index,View view, String data);


}
