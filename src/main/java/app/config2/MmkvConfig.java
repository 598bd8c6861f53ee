/*
 * Carries what is needed to reopen an ashmem-backed MMKV instance from the other side of a Parcel:
 * the mmap ID, two raw file descriptors and an optional crypt key. A config is built from a live
 * MMKV or from raw values. writeToParcel flattens it as string, descriptor, descriptor, string,
 * and CREATOR reads it back in that same order. openMmkv then hands the received descriptors to
 * MMKV.mmkvWithAshmemFD.
 */
package app.config2;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.tencent.mmkv.MMKV;

import java.io.IOException;

public final class MmkvConfig implements Parcelable {

    public static final Creator<MmkvConfig> CREATOR = new Creator<MmkvConfig>() {

        @Override
        public MmkvConfig createFromParcel(Parcel source) {
            // Reads must follow writeToParcel's exact order: ID, data descriptor, meta descriptor,
            // key.
            final String mmapId = source.readString();
            final ParcelFileDescriptor ashmemFdPfd = ParcelFileDescriptor.CREATOR.createFromParcel(source);
            final ParcelFileDescriptor ashmemMetaFdPfd = ParcelFileDescriptor.CREATOR.createFromParcel(source);
            final String cryptKey = source.readString();
            // If either descriptor is missing, the whole config is dropped and null is returned.
            if (ashmemFdPfd != null && ashmemMetaFdPfd != null) {
                // detachFd takes the raw int out of each wrapper so that wrapper no longer closes
                // it; the new config's fields now own both descriptors.
                return new MmkvConfig(mmapId, ashmemFdPfd.detachFd(), ashmemMetaFdPfd.detachFd(), cryptKey);
            }
            return null;
        }

        @Override
        public MmkvConfig[] newArray(int size) {
            return new MmkvConfig[size];
        }
    };

    public final String mmapId;
    /**
     * A value of -1 marks a descriptor as absent.
     */
    public int ashmemFd = -1;
    public int ashmemMetaFd = -1;
    public String cryptKey = null;

    @Override
    public int describeContents() {
        return Parcelable.CONTENTS_FILE_DESCRIPTOR;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(mmapId);
            // fromFd duplicates each descriptor; an IOException there is rethrown as
            // IllegalStateException.
            final ParcelFileDescriptor ashmemFdPfd = ParcelFileDescriptor.fromFd(ashmemFd);
            final ParcelFileDescriptor ashmemMetaFdPfd = ParcelFileDescriptor.fromFd(ashmemMetaFd);
            // With this flag each duplicate is closed once written, while the descriptors held in
            // the fields stay open.
            flags |= Parcelable.PARCELABLE_WRITE_RETURN_VALUE;
            ashmemFdPfd.writeToParcel(dest, flags);
            ashmemMetaFdPfd.writeToParcel(dest, flags);
            if (cryptKey != null) {
                dest.writeString(cryptKey);
            } else {
                dest.writeString(null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    public MMKV openMmkv() {
        // Both descriptors must be zero or above; with the default -1 values this returns null
        // without calling MMKV.
        if (ashmemFd >= 0 && ashmemMetaFd >= 0) {
            return MMKV.mmkvWithAshmemFD(mmapId, ashmemFd, ashmemMetaFd, cryptKey);
        }
        return null;
    }

    public MmkvConfig(MMKV mmkv) {
        mmapId = mmkv.mmapID();
        ashmemFd = mmkv.ashmemFD();
        ashmemMetaFd = mmkv.ashmemMetaFD();
        cryptKey = mmkv.cryptKey();
    }

    public MmkvConfig(String mmapId, int ashmemFd, int ashmemMetaFd, String cryptKey) {
        this.mmapId = mmapId;
        this.ashmemFd = ashmemFd;
        this.ashmemMetaFd = ashmemMetaFd;
        this.cryptKey = cryptKey;
    }
}
