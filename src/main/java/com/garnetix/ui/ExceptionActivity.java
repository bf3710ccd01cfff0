/*
 * Shows an exception text, passed in the "Exception" string extra of the launching intent, as the
 * single row of a list that fills the window, so long text can scroll. The layout is built in
 * code: a LinearLayout filling the window holds a ListView whose adapter always returns the same
 * TextView. Back finishes the activity directly.
 */
package com.garnetix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ExceptionActivity extends Activity
{
   public void onBackPressed()
   {
      finish();
   }
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      Intent intent = ExceptionActivity.this.getIntent();
      setTitle("Uncatched Exception");
      LinearLayout itemLayout = new LinearLayout(ExceptionActivity.this);
      ViewGroup.LayoutParams itemParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
      itemLayout.setLayoutParams(itemParams);
      final TextView messageView = new TextView(this);
      messageView.setText(intent.getStringExtra("Exception"));
      ListView listView = new ListView(this);
      // The adapter reports exactly one row and always returns the one prebuilt messageView for
      // it, ignoring convertView, so the list never creates or recycles other row views.
      listView.setAdapter(new BaseAdapter()
      {
         @Override
         public int getCount()
         {
            return 1;
         }

         @Override
         public Object getItem(int position)
         {
            // No data object backs the row; the text lives only in messageView.
            return null;
         }

         @Override
         public long getItemId(int position)
         {
            return position;
         }

         @Override
         public View getView(int position, View convertView, ViewGroup parent)
         {
            return messageView;
         }
      });
      LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
      listView.setLayoutParams(listViewParams);
      itemLayout.addView(listView);
      setContentView(itemLayout);
   }

}
