/*
 * Exercises the file adapter outside any screen. Two real files get a view holder under a detached
 * FrameLayout, and the second position is bound so its text, menu button and clicks can be
 * checked. An adapter built with false is then bound to see the menu hidden.
 */
package com.zenravio.exclmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenravio.exclmail.adpater.ItemClick;
import com.zenravio.exclmail.adpater.MyFileAdpater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** File rows with their name, date and, when asked, a menu; taps go to ItemClick. */
@RunWith(RobolectricTestRunner.class)
public class MyFileAdpaterTest {

    @Test
    public void bindsRowsAndReportsTapsAndMenuTaps() throws Exception {
        // The files come from folderWith, so they exist in the app's folder with fixed
        // modification times.
        File folder = SavedFilesTest.folderWith("a.xls", "b.xls");
        ArrayList<String> paths = new ArrayList<>(List.of(new File(folder, "a.xls").getPath(), new File(folder, "b.xls").getPath()));
        List<String> clicks = new ArrayList<>();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        MyFileAdpater adapter = new MyFileAdpater(RuntimeEnvironment.getApplication(), paths, true);
        adapter.setClickListener(new ItemClick() {
            @Override
            public void onItemClick(View view, String data) {
                clicks.add("open " + data);
            }

            @Override
            public void onMenuItemClick(int index, View view, String data) {
                clicks.add("menu " + index + " " + data);
            }
        });
        assertEquals(2, adapter.getItemCount());
        MyFileAdpater.MyViewHolder row = adapter.onCreateViewHolder(parent, 0);
        // Position 1 is b.xls; the name view shows only the file name, though the list holds full
        // paths.
        adapter.onBindViewHolder(row, 1);
        assertEquals("b.xls", ((TextView) row.itemView.findViewById(R.id.file_path)).getText().toString());
        String date = ((TextView) row.itemView.findViewById(R.id.file_date)).getText().toString();
        // Expected shape: two-digit day, three-letter month, year, a bar, then 12-hour time with
        // AM or PM.
        assertTrue(date, date.matches("\\d\\d [A-Z][a-z]{2} 2023 \\| \\d\\d:\\d\\d [AP]M"));
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.menu_item).getVisibility());
        row.itemView.findViewById(R.id.main_layout).performClick();
        row.itemView.findViewById(R.id.menu_item).performClick();
        // A row tap reports the full path; a menu tap also reports the position, 1 here.
        assertEquals(List.of("open " + paths.get(1), "menu 1 " + paths.get(1)), clicks);

        MyFileAdpater plain = new MyFileAdpater(RuntimeEnvironment.getApplication(), paths, false);
        MyFileAdpater.MyViewHolder plainRow = plain.onCreateViewHolder(parent, 0);
        plain.onBindViewHolder(plainRow, 0);
        // GONE, not INVISIBLE, so a hidden menu keeps no space in the row.
        assertEquals(View.GONE, plainRow.itemView.findViewById(R.id.menu_item).getVisibility());
    }
}
