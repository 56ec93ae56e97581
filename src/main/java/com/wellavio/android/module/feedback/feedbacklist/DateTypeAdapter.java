/*
 * Gson adapter for Date values. Reading takes a JSON number of seconds and multiplies it by 1000
 * into milliseconds. Writing emits Date.getTime(), which is already in milliseconds.
 */
package com.wellavio.android.module.feedback.feedbacklist;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

public final class DateTypeAdapter extends TypeAdapter<Date> {

    @Override
    public Date read(JsonReader reader) throws IOException {
        return readDate(reader);
    }

    @Override
    public void write(JsonWriter writer, Date date) throws IOException {
        writeDate(writer, date);
    }


    public void writeDate(JsonWriter jsonWriter, Date date) throws IOException {

        // A null date writes JSON null. Otherwise value() writes the milliseconds and returns the
        // writer, so the null branch is skipped.
        if ((date == null) || (jsonWriter == null ? null : jsonWriter.value(date.getTime())) == null) {
            if (jsonWriter != null) {
                jsonWriter.nullValue();
            }
        }
    }

    public Date readDate(JsonReader jsonReader) throws IOException {
        if (jsonReader == null) {
            return null;
        } else {
            // For example 1500 read from JSON becomes new Date(1500000), i.e. 1500 seconds after
            // the epoch.
            return new Date(jsonReader.nextLong() * 1000);
        }
    }
}
