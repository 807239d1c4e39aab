package com.zenravio.exclmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenravio.exclmail.Activity.ExlContactList;
import com.zenravio.exclmail.Activity.ExlInformationContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A contact's details, with call and message for its first number. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailsTest {

    static ExlInformationContactActivity detailsOf(String name) throws Exception {
        ExlContactList list = TestSupport.openList();
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        TestSupport.rows(recycler);
        recycler.findContainingItemView(TestSupport.find(recycler, name)).findViewById(R.id.info).performClick();
        return (ExlInformationContactActivity) TestSupport.startNext(list);
    }

    static List<String> lines(ExlInformationContactActivity details, int id) {
        ViewGroup group = details.findViewById(id);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) lines.add(((TextView) group.getChildAt(i)).getText().toString());
        return lines;
    }

    @Test
    public void showsEveryFieldAndCallsOrMessagesTheFirstNumber() throws Exception {
        ExlInformationContactActivity details = detailsOf("Alice Brown");
        assertEquals("Alice Brown", ((TextView) details.findViewById(R.id.text_name)).getText().toString());
        assertEquals(List.of("+1 555 0100", "+1 555 0101"), lines(details, R.id.layout_phone));
        assertEquals(List.of("alice@example.com", "alice.brown@example.org"), lines(details, R.id.layout_email));
        assertEquals(List.of("12 Oak Street, Springfield, IL, 62701, USA"), lines(details, R.id.layout_address));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.call).performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550100", call.getData().toString());
        details.findViewById(R.id.Message).performClick();
        Intent message = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, message.getAction());
        assertEquals("smsto:+15550100", message.getData().toString());

        details.findViewById(R.id.btn_back).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void closesWhenRecreatedWithoutItsContact() {
        TestSupport.contacts(TestSupport.SAMPLE);
        ExlContactList.InformationContact = null;
        assertTrue(Robolectric.buildActivity(ExlInformationContactActivity.class).setup().get().isFinishing());
    }

    @Test
    public void hidesEmptySectionsAndCallsNothingWithoutANumber() throws Exception {
        ExlInformationContactActivity details = detailsOf("Carol Diaz");
        assertEquals(View.GONE, details.findViewById(R.id.main_email).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.main_address).getVisibility());
        details.findViewById(R.id.call).performClick();
        assertEquals(null, shadowOf(details).getNextStartedActivity());

        details = detailsOf("Eve Fox");
        details.findViewById(R.id.Message).performClick();
        assertEquals(null, shadowOf(details).getNextStartedActivity());
        assertEquals(List.of("eve@example.net"), lines(details, R.id.layout_email));
    }
}
