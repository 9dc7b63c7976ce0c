/*
 * Collects the locales a user may type in: the default locale plus the locales of every enabled
 * subtype of every enabled input method. A HashSet removes duplicates, so the returned array has
 * no repeats and no set order. It always holds at least the default locale.
 */
package ru.mivimex.wpcm.device;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PokerDeviceInputLocale {
    public static String[] userLanguages(Context context) {
        Log.i("PANDA", "PokerDeviceInputLocale::PokerDeviceExtension");
        Set<String> languages = new HashSet<>();
        languages.add(Locale.getDefault().toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            List<InputMethodInfo> inputMethods = imm.getEnabledInputMethodList();
            Log.i("PANDA", "PokerDeviceInputLocale::PokerDeviceExtension - Number of input method: " + inputMethods.size());
            // Example: default en_US and one keyboard with en_US and ru_RU subtypes gives two
            // entries, en_US and ru_RU, in either order.
            for (InputMethodInfo inputMethod : inputMethods) {
                // Passing true also lists subtypes the input method enables implicitly.
                List<InputMethodSubtype> inputMethodSubtypes = imm.getEnabledInputMethodSubtypeList(inputMethod, true);
                Log.i("PANDA", "PokerDeviceInputLocale::PokerDeviceExtension - Number of subtypes: " + inputMethodSubtypes.size());
                for (InputMethodSubtype inputMethodSubtype : inputMethodSubtypes) {
                    // Null subtypes and empty locale strings add nothing to the set.
                    if (inputMethodSubtype != null) {
                        String mode = inputMethodSubtype.getMode();
                        String locale = inputMethodSubtype.getLocale();
                        Log.i("PANDA", "PokerDeviceInputLocale::PokerDeviceExtension - Subtype: " + mode + ", Locale: " + locale);
                        if (!locale.isEmpty()) {
                            languages.add(locale);
                        }
                    }
                }
            }
        }
        Log.i("PANDA", "PokerDeviceInputLocale::PokerDeviceExtension - Langs[" + languages.size() + "]: " + languages.toString());
        return languages.toArray(new String[0]);
    }
}
