/*
 * Sets up the cache sync helper. initMap first looks up key fields on each model class by
 * reflection, so a missing field makes it throw NoSuchFieldException and stop. It then records
 * SyncField lists for Person in clsFieldsMap. boxFor supplies the storage box for a class from
 * JsonBoxStore.
 */
package com.wellavio.android.auto;

import android.content.Context;

import com.wellavio.android.life.cache.Box;
import com.wellavio.android.life.cache.SyncField;
import com.wellavio.android.model.tcache.JsonBoxStore;
import com.wellavio.android.model.tcache.Person;
import com.wellavio.android.model.thrift.action.LikeResponse;
import com.wellavio.android.model.thrift.favorite.BizCollection;
import com.wellavio.android.model.thrift.favorite.CollectResponse;
import com.wellavio.android.model.thrift.favorite.FetchFavoriteResponse;
import com.wellavio.android.model.thrift.pack_topic.Topic;
import com.wellavio.android.model.thrift.pack_user.User;
import com.wellavio.android.model.thrift.profile.CheckUserInfoModifyStatusResponse;
import com.wellavio.android.model.thrift.profile.ModifyUserResponse;
import com.wellavio.android.model.thrift.profile.UserProfileResponse;
import com.wellavio.android.model.thrift.profile.UserTopicResponse;
import com.wellavio.android.model.thrift.relation.FollowResponse;
import com.wellavio.android.model.thrift.relation.GetFollowListResponse;
import com.wellavio.android.model.thrift.topic.RecommendTopic;
import com.wellavio.android.model.thrift.topic.RecommentTopicsResponse;
import com.wellavio.android.model.thrift.topic.SubscribeTopicResponse;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SyncHelper extends com.wellavio.android.life.cache.SyncHelper {

    @Override
    public void initMap() throws NoSuchFieldException {
        // The returned fields are discarded; these calls only confirm that each field exists.
        // getDeclaredField sees only fields declared on that class, not inherited ones.
        User.class.getDeclaredField("id");
        LikeResponse.class.getDeclaredField("id");
        Topic.class.getDeclaredField("db_id");
        RecommendTopic.class.getDeclaredField("biz_id");
        RecommentTopicsResponse.class.getDeclaredField("id");
        SubscribeTopicResponse.class.getDeclaredField("id");
        UserTopicResponse.class.getDeclaredField("id");
        ModifyUserResponse.class.getDeclaredField("id");
        CheckUserInfoModifyStatusResponse.class.getDeclaredField("id");
        UserProfileResponse.class.getDeclaredField("id");
        GetFollowListResponse.class.getDeclaredField("id");
        FollowResponse.class.getDeclaredField("id");
        CollectResponse.class.getDeclaredField("biz_id");
        BizCollection.class.getDeclaredField("biz_id");
        FetchFavoriteResponse.class.getDeclaredField("id");
        // These three Field objects are captured by the SyncField entries built in the last block
        // below.
        Field Person_SyncKey = Person.class.getDeclaredField("id");
        Field Person_Sync_lastname = Person.class.getDeclaredField("lastname");
        Field Person_Sync_age = Person.class.getDeclaredField("age");
        {
            // Each block creates an anonymous ArrayList subclass and puts it under the same key,
            // Person.class. Each of these earlier lists is empty. What clsFieldsMap finally holds
            // depends on how its put handles a repeated key, and the last put carries the only
            // non-empty list.
            ArrayList<SyncField> list = new ArrayList<SyncField>() {};
            clsFieldsMap.put(Person.class, list);
        }
        {
            ArrayList<SyncField> list = new ArrayList<SyncField>() {};
            clsFieldsMap.put(Person.class, list);
        }
        {
            ArrayList<SyncField> list = new ArrayList<SyncField>() {};
            clsFieldsMap.put(Person.class, list);
        }
        {
            ArrayList<SyncField> list = new ArrayList<SyncField>() {};
            clsFieldsMap.put(Person.class, list);
        }
        {
            ArrayList<SyncField> list = new ArrayList<SyncField>() {};
            clsFieldsMap.put(Person.class, list);
        }
        {
            ArrayList<SyncField> list = new ArrayList<SyncField>() {};
            clsFieldsMap.put(Person.class, list);
        }
        {
            ArrayList<SyncField> list = new ArrayList<SyncField>() {};
            clsFieldsMap.put(Person.class, list);
        }
        {
            ArrayList<SyncField> list = new ArrayList<SyncField>() {};
            clsFieldsMap.put(Person.class, list);
        }
        {
            ArrayList<SyncField> list = new ArrayList<SyncField>() {};
            clsFieldsMap.put(Person.class, list);
        }
        {
            ArrayList<SyncField> list = new ArrayList<SyncField>() {};
            clsFieldsMap.put(Person.class, list);
        }
        {
            ArrayList<SyncField> list = new ArrayList<SyncField>() {};
            clsFieldsMap.put(Person.class, list);
        }
        {
            ArrayList<SyncField> list = new ArrayList<SyncField>() {};
            clsFieldsMap.put(Person.class, list);
        }
        {
            ArrayList<SyncField> list = new ArrayList<SyncField>() {};
            clsFieldsMap.put(Person.class, list);
        }
        {
            ArrayList<SyncField> list = new ArrayList<SyncField>() {};
            clsFieldsMap.put(Person.class, list);
        }
        {
            ArrayList<SyncField> list = new ArrayList<SyncField>() {};
            clsFieldsMap.put(Person.class, list);
        }
        {
            // The inner braces are an instance initializer that adds two entries. Each entry pairs
            // the key field id with one synced field, lastname in the first and age in the second,
            // under its own label.
            ArrayList<SyncField> list = new ArrayList<SyncField>() {
                {
                    add(new SyncField(Person.class, "alex", Person_SyncKey, Person_Sync_lastname));
                    add(new SyncField(Person.class, "sam", Person_SyncKey, Person_Sync_age));
                }
            };
            clsFieldsMap.put(Person.class, list);
        }
    }

    @Override
    public Box boxFor(Context ctx, Class cls) {
        // ctx and cls are passed to JsonBoxStore unchanged.
        return JsonBoxStore.boxFor(ctx, cls);
    }

}
