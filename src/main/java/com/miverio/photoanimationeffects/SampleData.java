/*
 * Pairs an effect with a locked flag and makes the pair Parcelable so it can travel in intents or
 * bundles. The effect is written as a Serializable, and the flag is written as a single byte.
 */
package com.miverio.photoanimationeffects;

import android.os.Parcel;
import android.os.Parcelable;

import com.miverio.photoanimationeffects.connection.Effect;

public class SampleData implements Parcelable {
    Effect effect;
    boolean locked;

    public SampleData(Effect effect, boolean isLocked) {
        this.effect = effect;

        this.locked = isLocked;
    }

    protected SampleData(Parcel in) {
        // Reads must follow the write order in writeToParcel. The cast requires Effect to be
        // Serializable.
        effect = (Effect)in.readSerializable();
        locked = in.readByte() != 0;
    }

    /**
     * Android finds this static field by name when it rebuilds SampleData objects from a Parcel.
     */
    public static final Creator<SampleData> CREATOR = new Creator<SampleData>() {
        @Override
        public SampleData createFromParcel(Parcel in) {
            return new SampleData(in);
        }

        @Override
        public SampleData[] newArray(int size) {
            return new SampleData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The effect is written first and the flag as one byte, 1 for locked and 0 for unlocked,
        // in the order the Parcel constructor reads them.
        dest.writeSerializable(effect);
        dest.writeByte((byte) (locked ? 1 : 0));
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public Effect getEffect() {
        return effect;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
    }

    @Override
    public String toString() {
        return "SampleData{" + "effect=" + effect + ", isLocked=" + locked
                + '}';
    }
}
