/*
 * Routes pushed messages by their type code to handlers that parse the JSON into typed objects and
 * hand them to the cache. Messages that carry a position (S9, and S3 in certain categories) have
 * their raw coordinates scaled and converted from GPS to the map's coordinate system through the
 * one shared converter. An empty address is then filled from the local geocode store before
 * caching. S3 messages in those categories also raise a notification for their terminal, and S7
 * only updates the stored user's nickname.
 */
package com.calvilia.qiji.services.entity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.calvilia.qiji.R;
import com.calvilia.qiji.app.MainApp;
import com.calvilia.qiji.cache.Cache;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.cache.entity.Terminal;
import com.calvilia.qiji.cache.entity.User;
import com.calvilia.qiji.db.dao.GeocodeDao;
import com.calvilia.qiji.db.entity.GeocodeEntity;
import com.calvilia.qiji.utils.NotificationUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

@SuppressWarnings("MagicConstant")
public class SHandler {

    private final Context mContext;
    private final Cache cache;
    private final GeocodeDao geocodeDao;
    /**
     * Set once to take GPS input; each conversion overwrites its input, so coord must be called
     * right before convert.
     */
    private final CoordinateConverter converter;
    private final NotificationManager notificationManager;
    /**
     * Indexed directly by S3 category, so it needs more entries than the largest handled category,
     * 11.
     */
    private final String[] alertType;

    public SHandler(Context context) {
        mContext = context;
        cache = CacheHelper.getInstance(context);
        converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        geocodeDao = new GeocodeDao(context);
        alertType = context.getResources().getStringArray(R.array.alert_type);
    }

    public void onMessage(String type, String json) {
        // Only fields marked with @Expose are read; the others keep their defaults. A type code
        // not listed here is dropped without any effect.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        if (type.equals("S3")) {
            onS3(gson.fromJson(json, S3.class));
        } else if (type.equals("S4")) {
            onS4(gson.fromJson(json, S4.class));
        } else if (type.equals("S5")) {
            onS5(gson.fromJson(json, S5.class));
        } else if (type.equals("S6")) {
            onS6(gson.fromJson(json, S6.class));
        } else if (type.equals("S7")) {
            onS7(gson.fromJson(json, S7.class));
        } else if (type.equals("S8")) {
            onS8(gson.fromJson(json, S8.class));
        } else if (type.equals("S9")) {
            onS9(gson.fromJson(json, S9.class));
        } else if (type.equals("S10")) {
            onS10(gson.fromJson(json, S10.class));
        }
    }

    private void onS10(S10 s10) {
        cache.updateTerminals(s10);
    }

    private void onS9(S9 s9) {
        // Both raw values being zero means no position: conversion and address lookup are skipped,
        // but the message is still cached. Raw values are divided by 3600000, e.g. rawY 108000000
        // gives latitude 30.0, and rawY is passed as the latitude.
        if (Math.abs(s9.getRawX()) != 0 || Math.abs(s9.getRawY()) != 0) {
            converter.coord(new LatLng(s9.getRawY() / 3600000d, s9.getRawX() / 3600000d));
            LatLng latLng = converter.convert();

            s9.setLatitude(latLng.latitude);
            s9.setLongitude(latLng.longitude);

            if (s9.getAddress().length() == 0) {
                // Looks up by the converted coordinates; with no stored entry the address stays
                // empty.
                GeocodeEntity entity = geocodeDao.find(latLng.latitude, latLng.longitude);
                if (entity != null) {
                    s9.setAddress(entity.getAddress());
                }
            }
        }
        cache.updateTerminals(s9);
    }

    private void onS8(S8 s8) {
        cache.updateTerminals(s8);
    }

    private void onS7(S7 s7) {
        // A null nickname leaves the cached user untouched.
        if (s7.getNickName() != null) {
            User user = cache.findUser();
            user.setNickName(s7.getNickName());
            cache.updateUser(user);
        }
    }

    private void onS6(S6 s6) {
        cache.updateTerminals(s6);
    }

    private void onS5(S5 s5) {
        cache.updateTerminals(s5);
    }

    private void onS4(S4 s4) {
        cache.updateTerminals(s4);
    }

    public void onS3(S3 s3) {
        // Categories not listed are ignored entirely: no conversion, no cache update and no
        // notification.
        switch (s3.getCategory()) {
            case 2:
            case 3:
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
                if (Math.abs(s3.getRawX()) != 0 || Math.abs(s3.getRawY()) != 0) {
                    converter.coord(new LatLng(s3.getRawY() / 3600000d, s3.getRawX() / 3600000d));
                    LatLng latLng = converter.convert();

                    s3.setLatitude(latLng.latitude);
                    s3.setLongitude(latLng.longitude);

                    if (s3.getAddress().length() == 0) {
                        GeocodeEntity entity = geocodeDao.find(latLng.latitude, latLng.longitude);
                        if (entity != null) {
                            s3.setAddress(entity.getAddress());
                        }
                    }
                }

                // A terUnread of -1 skips only the cache update; the notification below is still
                // sent.
                if (s3.getTerUnread() != -1) {
                    cache.updateTerminals(s3);
                }

                sendNotification(s3);
                break;
            default:
                break;
        }
    }

    private void sendNotification(S3 s3) {
        Terminal terminal = cache.findTerminalByTid(s3.getTid());
        // A terminal that is not in the cache gets no notification.
        if (terminal != null) {
            // A random request code makes each PendingIntent distinct, so FLAG_UPDATE_CURRENT does
            // not replace the S3 extra of an earlier notification unless two draws collide.
            int id = (int) (Math.random() * Integer.MAX_VALUE);
            Intent it = new Intent(mContext, MainApp.class);
            // S3 must be Serializable or Parcelable to be stored as this extra.
            it.putExtra("data", s3);
            PendingIntent pit = PendingIntent.getActivity(mContext, id, it, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationUtils notificationUtils = new NotificationUtils(mContext);
            notificationUtils.sendNotification(
                    terminal.getAlias(), alertType[s3.getCategory()], pit, R.drawable.ic_launcher);
        }
    }

}
