/*
 * Exercises the meeting-history store behind MeetingRecorder in one Robolectric test. Records
 * built by the record helper are added, replaced by meeting id, listed, paged, searched and
 * cleared. The ids helper turns each result into its meeting ids, so a whole ordering can be
 * compared in a single assert.
 */
package com.zalmevik.conference.record;

import static org.junit.Assert.assertEquals;

import com.zalmevik.conference.util.BaseUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeetingRecorderTest {
    private MeetingRecorder recorder;

    @Before
    public void setUp() {
        BaseUtil.sApp = RuntimeEnvironment.getApplication();
        recorder = MeetingRecorder.sharedInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Releases the shared recorder after each test; setUp obtains it again through
        // sharedInstance.
        MeetingRecorder.destroyInstance();
    }

    /**
     * Records differ only in meeting id and date, which is given in epoch milliseconds. The
     * customer id is fixed at "7" and the theme repeats the id, so 800000001 gives "theme
     * 800000001".
     */
    private static MeetingRecord record(long meetingId, long time) {
        MeetingRecord record = new MeetingRecord();
        record.setCustomerId("7");
        record.setMeetingId(meetingId);
        record.setDate(new Date(time));
        record.setMeetingTheme("theme " + meetingId);
        return record;
    }

    private static List<Long> ids(List<MeetingRecord> records) {
        List<Long> ids = new ArrayList<>();
        for (MeetingRecord record : records) {
            ids.add(record.getMeetingId());
        }
        return ids;
    }

    @Test
    public void joinedIdsAreListedOnceNewestFirstSearchedAndCleared() {
        recorder.addMeetingRecord(record(800000001L, 1000));
        recorder.addMeetingRecord(record(800000002L, 2000));
        // addMeetingRecord keeps a second row for 800000001, so three rows are counted.
        recorder.addMeetingRecord(record(800000001L, 3000));
        assertEquals(3, recorder.getCount());

        // Replacing by meeting id collapses both 800000001 rows into one dated 4000. That leaves
        // two rows, listed newest first: 4000 comes before 2000.
        recorder.insertOrReplaceByMeetingId(record(800000001L, 4000));
        assertEquals(2, recorder.getCount());
        assertEquals(List.of(800000001L, 800000002L), ids(recorder.getMeetingRecords()));
        assertEquals(List.of(800000001L, 800000002L), ids(recorder.getMeetingRecordsDistinct(10, 0)));
        assertEquals("theme 800000001", recorder.getMeetingRecordsDistinct(10, 0).get(0).getMeetingTheme());
        // Offset 1 skips the newest distinct entry, which leaves only 800000002.
        assertEquals(List.of(800000002L), ids(recorder.getMeetingRecordsDistinct(10, 1)));

        // The search matches part of the id: "0002" finds only 800000002, while "8000" finds both.
        assertEquals(List.of(800000002L), ids(recorder.selectLikeMeetingRecord("0002")));
        assertEquals(List.of(800000001L, 800000002L), ids(recorder.selectLikeMeetingRecord("8000")));

        // After removeAndInsert the list holds the new 800000003 (dated 5000) first and 800000001
        // second; 800000002 is no longer listed.
        recorder.removeAndInsert(record(800000003L, 5000));
        assertEquals(List.of(800000003L, 800000001L), ids(recorder.getMeetingRecords()));

        recorder.clearMeetingRecords();
        assertEquals(0, recorder.getCount());
    }
}
