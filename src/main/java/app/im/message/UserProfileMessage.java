/*
 * Payload for a user profile card row, with payload type 10007. It wraps a mutable UserProfileData
 * holding a user id, user record, optional distance, extended info and a photo summary, each
 * filled through its own setter. Nothing here requires them to be set together or in any order, so
 * any of them may still be null or zero when read. greetingUserId is set apart from the card data.
 */
package app.im.message;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.datacenter.http.modules.business.moliao.user.photo.beans.ListBean;

import java.util.List;

import payload.BasePayload;

public class UserProfileMessage extends BasePayload {

    public final UserProfileData data;

    public UserProfileMessage(UserProfileData data) {
        setPayloadType(10007);
        this.data = data;
    }

    public UserProfileData getData() {
        return data;
    }

    /** The user whose greeting brought this card into the chat. */
    public long greetingUserId;

    public void setGreetingUserId(long greetingUserId) {
        this.greetingUserId = greetingUserId;
    }

    public static class UserProfileData {
        /**
         * Stored separately from user; nothing here checks that the two refer to the same account.
         */
        public long userId;
        public TUser user;
        /**
         * Boxed Double, so it stays null until setDistance supplies a value.
         */
        public Double distance;
        public PhotoInfo photoInfo;
        public TUserExtendInfo extendInfo;

        public TUserExtendInfo getExtendInfo() {
            return extendInfo;
        }

        public PhotoInfo getPhotoInfo() {
            return photoInfo;
        }

        public TUser getUser() {
            return user;
        }

        public void setDistance(Double distance) {
            this.distance = distance;
        }

        public void setExtendInfo(TUserExtendInfo extendInfo) {
            this.extendInfo = extendInfo;
        }

        public void setPhotoInfo(PhotoInfo photoInfo) {
            this.photoInfo = photoInfo;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public void setUser(TUser user) {
            this.user = user;
        }


        public static class PhotoInfo {
            /**
             * Set independently of photos; nothing here keeps it equal to the list size.
             */
            public int count;
            public List<ListBean.PhotoBean> photos;

            public List<ListBean.PhotoBean> getPhotos() {
                return photos;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public void setPhotos(List<ListBean.PhotoBean> photos) {
                this.photos = photos;
            }
        }
    }
}
