/*
 * Static helpers that build strings with StringBuilder or concatenation, do small integer and
 * float arithmetic, fill a SparseArray with lists, and read single values from a Parcel or
 * JsonReader. The methods share no state and none calls another, so each can be used on its own.
 * Several of them append to a StringBuilder the caller passes in and leave that builder changed.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.JsonReader;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.seldaro.brainblockbattle.common.ScoreBoardLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public class Helpers {
    /**
     * Appends the themed drawable to the caller's list, then returns the owner's Resources rather
     * than the resources argument it loaded the drawable from.
     */
    public static Resources addDrawableAndGetResources(Resources resources, int id, Resources.Theme theme, ArrayList drawables, ScoreBoardLayout owner) {
        Drawable b=resources.getDrawable(id, theme);
        drawables.add(b);

        return owner.getResources();
    }

    public static IObjectWrapper readBinderInterface(Parcel parcel) {
        IBinder binder=parcel.readStrongBinder();
        IObjectWrapper remote= IObjectWrapper.Stub.asInterface(binder);
        // The binder is read before recycling, and the parcel goes back to the pool here, so the
        // caller must not read from or reuse it after this returns.
        parcel.recycle();

        return remote;
    }

    /**
     * Capacity only presizes the buffer and does not change the text, but a negative capacity
     * throws NegativeArraySizeException; for example (16, "id=", 7) gives "id=7".
     */
    public static String concatWithInt(int capacity, String prefix, int value) {
        return new StringBuilder(capacity).append(prefix).append(value).toString();
    }

    public static String concatMixedFive(int capacity, String prefix, int value, String middle, int number) {
        return new StringBuilder(capacity).append(prefix).append(value).append(middle).append(number).toString();
    }

    public static String concatWithLong(int capacity, String prefix, long value, String suffix) {
        return new StringBuilder(capacity).append(prefix).append(value).append(suffix).toString();
    }

    /**
     * Shifts, scales, then offsets, so (5, 2, 3, 1) gives (5 - 2) * 3 + 1 = 10.
     */
    public static float mapFloatValue(float value, float offset, float multiplier, float add) {
        return (value-offset)*multiplier+add;
    }

    /**
     * The sum wraps silently on int overflow instead of throwing.
     */
    public static int sumOfFourInts(int a, int b, int c, int d) {
        return a+b+c+d;
    }

    public static String readJsonName(JsonReader jsonReader) throws IOException {
        // Throws IllegalStateException if the next token is not a property name, and the reader
        // then sits after that name, ready for its value.
        String name=jsonReader.nextName();
        name.hashCode();

        return name;
    }

    /**
     * String concatenation turns a null prefix into "null", so (null, 7) gives "null7".
     */
    public static String joinWithInt(String prefix, int value) {
        return prefix+value;
    }


    public static String joinWithLong(String prefix, long value) {
        return prefix+value;
    }

    public static String joinWithUri(String prefix, Uri value) {
        return prefix+value;
    }

    public static String joinWithModel(String prefix, Fragment model, String suffix) {
        // The fragment enters the text through its toString, or as "null" when it is null.
        return prefix+model+suffix;
    }

    public static String joinTwoStrings(String path, String name) {
        return path+name;
    }

    public static String joinThreeStrings(String a, String b, String c) {
        return a+b+c;
    }

    /**
     * The caller's builder keeps the appended text, and the returned string includes whatever it
     * held before, so "a" plus 3 and "b" gives "a3b".
     */
    public static String appendIntAndString(StringBuilder sb, int number, String s) {
        sb.append(number);
        sb.append(s);
        return sb.toString();
    }

    public static String appendTwoStrings(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);

        return sb.toString();
    }

    public static int scaleAndOffset(int offset, int scale, int divide, int add) {
        // Multiplication runs before integer division, so (7, 3, 2, 1) gives 21 / 2 = 10, plus 1
        // is 11; divide of zero throws ArithmeticException.
        return offset*scale/divide + add;
    }

    public static String appendThreeStrings(StringBuilder cap, String a, String b, String c) {
        cap.append(a);
        cap.append(b);
        cap.append(c);

        return cap.toString();
    }

    public static String appendFourStrings(StringBuilder cap, String a, String b, String c, String d) {
        cap.append(a);
        cap.append(b);
        cap.append(c);
        cap.append(d);

        return cap.toString();
    }

    public static StringBuilder newBuilderWithCapacity(int cap, String title) {
        return new StringBuilder(cap).append(title);
    }

    public static StringBuilder newBuilderWithMixedValues(int cap, String title, int number, String subtitle, int number2) {
        return new StringBuilder(cap).append(title).append(number).append(subtitle).append(number2);
    }

    public static StringBuilder setTextAndStartBuilder(TextView textView, String expression, String prefix) {
        // Throws when textView is null, naming the expression in the message; otherwise the view
        // is left untouched and a new builder holding only prefix is returned.
        Intrinsics.checkNotNullExpressionValue(textView, expression);
        StringBuilder sb=new StringBuilder().append(prefix);

        return sb;
    }

    public static StringBuilder newBuilderFromOne(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder newBuilderFromTwo(String prefix, String text) {
        return new StringBuilder().append(prefix).append(text);
    }

    public static StringBuilder newBuilderFromThree(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    /**
     * Later puts replace earlier ones on equal keys, so if firstKey or secondKey equals listKey,
     * the list is overwritten by a singleton.
     */
    public static void putListAndSingletons(SparseArray opts, int listKey, List list, String firstText, int firstKey, String secondText, int secondKey) {
        opts.put(listKey, list);
        // Each singleton list is immutable, so code that later tries to add to the value under
        // that key gets UnsupportedOperationException.
        opts.put(firstKey, Collections.<String>singletonList(firstText));
        opts.put(secondKey, Collections.<String>singletonList(secondText));
    }

    public static int combineHashCode(String text, int hashCode, int factor) {
        // The sum wraps on overflow, and a null text throws NullPointerException; for example
        // ("a", 1, 31) gives (97 + 1) * 31 = 3038.
        hashCode+=text.hashCode();
        return hashCode*factor;
    }

    /**
     * Keys are applied in order, and a duplicate keeps only the last value written.
     */
    public static void putFourSingletons(String firstText, SparseArray opts, int firstKey, String secondText, int secondKey, String thirdText, int thirdKey, String fourthText, int fourthKey) {
        // Each key maps to its own immutable one-element list, which a later add would reject.
        opts.put(firstKey, Collections.<String>singletonList(firstText));
        opts.put(secondKey, Collections.<String>singletonList(secondText));
        opts.put(thirdKey, Collections.<String>singletonList(thirdText));
        opts.put(fourthKey, Collections.<String>singletonList(fourthText));
    }

    public static void appendStringLongString(StringBuilder sb, String head, long num, String s) {
        // Nothing is returned, so the caller reads the result from its own builder; for example
        // "n=", 5 and ";" append "n=5;".
        sb.append(head);
        sb.append(num);
        sb.append(s);
    }

    public static void appendFourStringsVoid(StringBuilder sb, String s1, String s2, String s3, String s4) {
        // The four strings are appended in argument order, and any null one is written as "null".
        sb.append(s1);
        sb.append(s2);
        sb.append(s3);
        sb.append(s4);
    }
}
