/*
 * Holds one reading per program id, plus a separate first item taken out by prepareForUse. addItem
 * replaces any reading with the same program id, prepareForUse sorts the list, adds empty
 * placeholders for missing programs and moves the head into mFirstItem, and the getters read the
 * result. Index lookups only make sense after prepareForUse, because index 0 means mFirstItem. All
 * public methods are synchronized on the instance.
 */
package ru.wm.biblecenter.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.readings.ReadingItem;

public class ReadingsModelImpl implements ReadingsModel {

    private List<ReadingItem> mItems;
    private ReadingItem mFirstItem;

    private final static String LOG_TAG = ReadingsModelImpl.class.getName();

    public ReadingsModelImpl() {
        resetModel();
    }

    @Override
    public synchronized void resetModel() {
        mItems = new ArrayList<ReadingItem>();
        mFirstItem = null;
    }

    @Override
    public synchronized boolean checkModel() {
        ReadingItem first = null;
        if (mItems != null && !mItems.isEmpty()) {
            // The sort uses ReadingItem's own ordering; the model counts as valid only when MAIN
            // sorts first and there are at least three readings.
            Collections.sort(mItems);
            first = mItems.get(0);

            return (first != null && Program.MAIN.getCode().equalsIgnoreCase(first.programId) && mItems.size() >= 3);
        }
        return false;
    }

    private List<ReadingItem> getReadings() {
        return mItems;
    }

    @Override
    public synchronized void addItem(ReadingItem aItem) {
        int i = 0;

        // Program ids are compared case-sensitively; the loop stops right after the remove, so the
        // list is never iterated after it changes.
        for (ReadingItem item : mItems) {
            if (aItem.programId.equals(item.programId)) {
                mItems.remove(i);
                break;
            }
            i++;
        }

        mItems.add(aItem);
    }

    @Override
    public synchronized void prepareForUse() {
        Collections.sort(mItems);

        ArrayList<String> missingItems = new ArrayList<String>();
        Program[] programs = Program.values();
        for(Program p: programs)
            missingItems.add(p.getCode());


        // Codes are checked with exact case, so each code that is still missing afterwards gets a
        // placeholder marked isEmpty; the placeholders are appended after the sort, in Program
        // declaration order.
        for(ReadingItem item : mItems){
            if(missingItems.contains(item.programId))
                missingItems.remove(item.programId);
        }

        for(String code: missingItems){
            ReadingItem item = new ReadingItem();
            item.programId = code;
            item.isEmpty = true;
            Log.w(LOG_TAG, "Not found reading for program '" + code + "', adding dummy item");
            mItems.add(item);
        }

        // The list is never empty here, because any program without a reading has just gained a
        // placeholder; its head moves to mFirstItem, shifting the others down by one.
        mFirstItem = mItems.remove(0);
    }

    @Override
    public synchronized ReadingItem getFirstItem() {
        return mFirstItem;
    }

    @Override
    public synchronized ReadingItem getReadingItem(Program p) {

        if(mFirstItem != null && p.getCode().compareToIgnoreCase(mFirstItem.programId) == 0)
            return mFirstItem;

        if (mItems != null)
            for (ReadingItem aItem : mItems)
                if (p.getCode().compareToIgnoreCase(aItem.programId) == 0)
                    return aItem;

        return null;
    }

    @Override
    public synchronized ReadingItem getReadingItemByIndex(int aIndex) {

        // Index 0 or below means the first item; a positive index n maps to mItems.get(n - 1), so
        // with four items left, index 4 reads position 3 and index 5 gives null.
        if(aIndex <= 0)
            return mFirstItem;

        if (mItems != null && mItems.size() >= aIndex)
            return mItems.get(aIndex - 1);

        return null;
    }


}
