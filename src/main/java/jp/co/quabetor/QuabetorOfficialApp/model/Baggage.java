package jp.co.quabetor.QuabetorOfficialApp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The packages of a reservation: the goods name for all, golf club count and each package. */
public class Baggage implements Serializable, Cloneable {
    public String productName;
    public int clubCount;
    public List<BaggageItem> items = new ArrayList<>();

    public Baggage() {
        this(1);
    }

    public Baggage(int count) {
        for (int i = 0; i < count; i++) {
            items.add(new BaggageItem());
        }
    }

    /** The package at index, or null past the last. */
    public BaggageItem getItem(int index) {
        return index < items.size() ? items.get(index) : null;
    }

    public int getCount() {
        return items.size();
    }

    public String getDescription(int index) {
        return index < items.size() ? items.get(index).name : null;
    }

    public String getHandling1(int index) {
        return index < items.size() ? items.get(index).handling1 : null;
    }

    public String getHandling2(int index) {
        return index < items.size() ? items.get(index).handling2 : null;
    }

    public Baggage copy() {
        try {
            Baggage copy = (Baggage) super.clone();
            copy.items = new ArrayList<>();
            for (BaggageItem item : items) {
                copy.items.add(item.copy());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
