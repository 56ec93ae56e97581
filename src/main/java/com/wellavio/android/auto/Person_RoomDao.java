/*
 * Room operations on Person_Room rows; the methods marked @Override (list removal, clear, max key,
 * least recently used, count) are the ones the generic RoomDao declares.
 */
package com.wellavio.android.auto;

import com.wellavio.android.tcache.db.room.RoomDao;

import java.util.List;

public interface Person_RoomDao extends RoomDao<Person_Room> {
    long insert(Person_Room person_room);

    int remove(Person_Room person_room);

    @Override
    int remove(List<Person_Room> person_rooms);

    int put(Person_Room person_room);

    int put(List<Person_Room> person_rooms);

    @Override
    void clear();

    Person_Room get(String id);

    @Override
    long loadMaxKey();

    List<Person_Room> getAll();

    @Override
    List<Person_Room> getLeastRecentlyUsed(long n);

    @Override
    long loadCount();
}
