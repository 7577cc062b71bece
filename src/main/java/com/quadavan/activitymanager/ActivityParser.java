/*
 * parse reads the envelope's activityType, picks the pojo class for it and hands the data object
 * to make. make creates the class through its no-argument constructor and copies every non-null
 * key. convert coerces each JSON value to the target type and calls make again for nested objects,
 * so a whole tree, such as a Tutorial with its pages, is built in one pass. Keys that match no
 * setter or field are dropped without notice.
 */
package com.quadavan.activitymanager;

import com.quadavan.activity.ads.pojos.AdData;
import com.quadavan.activity.badges.BadgeData;
import com.quadavan.activity.customactivity.pojo.CustomActivityData;
import com.quadavan.activity.inappmessage.pojos.InAppMessage;
import com.quadavan.activity.minigames.pojo.MiniGame;
import com.quadavan.activity.opinionpoll.pojos.OpinionPoll;
import com.quadavan.activity.ratings.pojos.RatingData;
import com.quadavan.activity.screenTips.pojos.ScreenTip;
import com.quadavan.activity.survey.pojos.SurveyData;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activity.tutorials.Tutorial;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Turns {"activityType":"<type>","data":{...}} into ActivityData. Each key of data goes to the
 * type's pojo through its setter set&lt;Key&gt;, else its field &lt;key&gt; (the getter's name without
 * get/is); nested objects and lists of them are filled the same way.
 */
public final class ActivityParser {
    private ActivityParser() {
    }

    public static ActivityData parse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        JSONObject data = root.getJSONObject("data");
        // Data that has only "id" gets it copied as activityId, so {"id":"a7"} yields activityId
        // "a7". With neither key, putOpt adds nothing and activityId ends up null.
        if (!data.has("activityId")) {
            data.putOpt("activityId", data.opt("id"));
        }
        ActivityData activity = new ActivityData();
        // getInt throws when activityType is missing, and it also accepts a numeric string such as
        // "3".
        activity.setActivityType(root.getInt("activityType"));
        activity.setType(BKActivityTypes.parse(activity.getActivityType()));
        activity.setActivityId(data.optString("activityId", null));
        activity.setCampaignId(data.optString("campaignId", null));
        activity.setJid(data.optString("jid", null));
        // The stored text is taken after the activityId copy, so it includes that key.
        activity.setData(data.toString());
        // The common fields are filled first, but an unknown type still ends in an exception, so
        // no partial ActivityData is returned.
        if (activity.getType() == null) {
            throw new JSONException("unknown activity type " + activity.getActivityType());
        }
        switch (activity.getType()) {
            case ACTIVITY_SURVEY:
                activity.setSurvey(make(SurveyData.class, data));
                break;
            case ACTIVITY_RATINGS:
                activity.setRatings(make(RatingData.class, data));
                break;
            case ACTIVITY_OPINION_POLL:
                activity.setOpinionPoll(make(OpinionPoll.class, data));
                break;
            case ACTIVITY_TUTORIAL:
                activity.setTutorial(make(Tutorial.class, data));
                break;
            case ACTIVITY_IN_APP_MESSAGE:
                activity.setInAppMessage(make(InAppMessage.class, data));
                break;
            case ACTIVITY_BADGES:
                activity.setBadges(make(BadgeData.class, data));
                break;
            case ACTIVITY_SCREEN_TIPS:
                activity.setScreenTip(make(ScreenTip.class, data));
                break;
            case ACTIVITY_TRIVIA:
                activity.setTrivia(make(TriviaQuestion.class, data));
                break;
            case ACTIVITY_WEB_COMPONENT:
                activity.setCustomActivity(make(CustomActivityData.class, data));
                break;
            case ACTIVITY_MINI_GAMES:
                activity.setMiniGame(make(MiniGame.class, data));
                break;
            default:
                activity.setAds(make(AdData.class, data));
        }
        return activity;
    }

    private static <T> T make(Class<T> type, JSONObject json) throws JSONException {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            // The constructor may be private, as long as it takes no arguments.
            constructor.setAccessible(true);
            T pojo = constructor.newInstance();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // JSON nulls are skipped, so field defaults survive: a TutorialUnit whose deepLink
                // is null keeps "". The setter is tried first, and the field only when no setter
                // took the value.
                if (!json.isNull(key) && !setBySetter(pojo, key, json.get(key))) {
                    setField(pojo, key, json.get(key));
                }
            }
            return pojo;
        } catch (ReflectiveOperationException e) {
            throw new JSONException(type.getName() + " can't be made: " + e);
        }
    }

    private static boolean setBySetter(Object pojo, String key, Object value) {
        // For example, the key "maxPosition" looks for setMaxPosition.
        String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        // getMethods sees only public methods, inherited ones included. Overloads are tried in the
        // order reflection lists them, until one accepts the converted value.
        for (Method method : pojo.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1) {
                try {
                    Object converted = convert(value, method.getGenericParameterTypes()[0]);
                    if (converted != null) {
                        method.invoke(pojo, converted);
                        return true;
                    }
                } catch (ReflectiveOperationException | JSONException | RuntimeException e) {
                    // an overload of another type may take it
                }
            }
        }
        return false;
    }

    private static void setField(Object pojo, String key, Object value) {
        // Walks from the class up to, but not into, Object, so the private fields of superclasses
        // are found too.
        for (Class<?> type = pojo.getClass(); type != Object.class; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(key);
                // A static or final field of that name ends the search without trying the
                // superclasses.
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) != 0) {
                    return;
                }
                Object converted = convert(value, field.getGenericType());
                // A value that can't be converted leaves the field untouched.
                if (converted != null) {
                    field.setAccessible(true);
                    field.set(pojo, converted);
                }
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (ReflectiveOperationException | JSONException | RuntimeException e) {
                // Any other failure drops the key silently.
                return;
            }
        }
    }

    /** value as the given type, or null when it can't be one. */
    private static Object convert(Object value, Type type) throws JSONException {
        // A type variable or a wildcard counts as Object, which accepts the value unchanged
        // further down.
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType()
                : type instanceof Class ? type : Object.class);
        // Boxing the value lets JSONObject's getters do the coercion: the string "12" and the
        // number 12.9 both give the int 12. A value that fits no number throws JSONException,
        // which the setter and field paths catch.
        JSONObject box = new JSONObject().put("v", value);
        if (raw == int.class || raw == Integer.class) {
            return box.getInt("v");
        } else if (raw == long.class || raw == Long.class) {
            return box.getLong("v");
        } else if (raw == double.class || raw == Double.class) {
            return box.getDouble("v");
        } else if (raw == float.class || raw == Float.class) {
            return (float) box.getDouble("v");
        } else if (raw == boolean.class || raw == Boolean.class) {
            // Numbers count as true when non-zero, so 2 gives true and 0 gives false. Other values
            // go through getBoolean, which accepts "true" and "false".
            return value instanceof Number ? ((Number) value).intValue() != 0 : box.getBoolean("v");
        } else if (raw == String.class) {
            // Any value becomes text here, so 5 gives "5" and a nested object gives its JSON text.
            return value.toString();
        } else if (raw.isEnum()) {
            // Names match ignoring case; with no match the chain ends and null is returned.
            for (Object constant : raw.getEnumConstants()) {
                if (((Enum<?>) constant).name().equalsIgnoreCase(value.toString())) {
                    return constant;
                }
            }
        } else if (raw.isInstance(value)) {
            // This check comes before the list and map cases, so a field typed JSONArray,
            // JSONObject or Object keeps the raw value.
            return value;
        } else if (value instanceof JSONArray && raw.isAssignableFrom(ArrayList.class)) {
            // Matches fields typed List, ArrayList, Collection or Iterable. Each element is
            // converted to the element type, and an element that converts to null stays in the
            // list as a null entry. One element that throws makes the whole list fail.
            Type item = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0]
                    : Object.class;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(convert(((JSONArray) value).get(i), item));
            }
            return list;
        } else if (value instanceof JSONObject && raw.isAssignableFrom(HashMap.class)) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Map values are stored raw, not converted.
                map.put(key, ((JSONObject) value).get(key));
            }
            return map;
        } else if (value instanceof JSONObject) {
            // Any other class is built as a nested pojo by make.
            return make(raw, (JSONObject) value);
        }
        return null;
    }
}
