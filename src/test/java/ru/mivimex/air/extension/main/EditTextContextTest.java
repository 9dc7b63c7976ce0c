/*
 * Tests the EditText context, which finds a native EditText in the host stage by its current text,
 * even inside a FrameLayout. It then attaches an editor-action listener that sends DONE_EVENT with
 * the text. The constructor builds the stage before the context opens. listener reads the listener
 * through TextView's private fields, so a test can call it directly and see whether the action is
 * consumed.
 */
package ru.mivimex.air.extension.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class EditTextContextTest {
	private final AirHost air = new AirHost();
	private final EditText field = new EditText(air.activity);
	private final AirHost.Ctx ctx;

	public EditTextContextTest() {
		FrameLayout nested = new FrameLayout(air.activity);
		nested.addView(field);
		air.stage().addView(nested);
		field.setText("chat");
		// This sibling field checks that the search picks the one with matching text, not just any
		// EditText.
		EditText after = new EditText(air.activity); // a second field after the one found
		after.setText("password");
		air.stage().addView(after);
		ctx = air.open("EditText");
	}

	@Test
	public void theFieldFoundByItsTextSendsDoneWithItsText() {
		// No field holds the text "other", so the search fails.
		assertFalse((Boolean) ctx.call("findNativeImplementation", "other"));
		assertTrue((Boolean) ctx.call("findNativeImplementation", "chat"));
		field.setText("hello");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The text changes after the field is found, so the event carries the text at the time of
		// the action.
		assertEquals(Map.of("text", "hello", "done", true), ctx.last(EditTextContext.DONE_EVENT));
	}

	@Test
	public void hideOnDoneDecidesWhetherTheActionIsConsumed() throws Exception {
		ctx.call("findNativeImplementation", "chat");
		// Finding the field sets its IME options to exactly IME_FLAG_NO_EXTRACT_UI.
		assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI, field.getImeOptions());
		ctx.call("hideOnDone", false);
		// With hideOnDone false, the listener consumes the done action; with true, it returns
		// false.
		assertTrue(listener().onEditorAction(field, EditorInfo.IME_ACTION_DONE, null));
		ctx.call("hideOnDone", true);
		assertFalse(listener().onEditorAction(field, EditorInfo.IME_ACTION_DONE, null));
		assertFalse(listener().onEditorAction(field, EditorInfo.IME_ACTION_NEXT,
				new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)));
		// Of the three listener calls, exactly two send DONE_EVENT.
		assertEquals(2, countDone());
	}

	private long countDone() {
		// The first element of each recorded event is its name.
		return ctx.events.stream().filter(e -> e[0].equals(EditTextContext.DONE_EVENT)).count();
	}

	/** The listener that the context set on the field, as TextView keeps it. */
	private TextView.OnEditorActionListener listener() throws Exception {
		// The path mEditor, then mInputContentType, then onEditorActionListener follows TextView's
		// private fields, so it breaks if those names change.
		Object editor = read(TextView.class, field, "mEditor");
		Object type = read(editor.getClass(), editor, "mInputContentType");
		return (TextView.OnEditorActionListener) read(type.getClass(), type, "onEditorActionListener");
	}

	private static Object read(Class<?> cls, Object owner, String name) throws Exception {
		// getDeclaredField only sees fields declared on cls itself, and setAccessible opens
		// private ones.
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void paddingsFontAndKeyboard() {
		ctx.call("findNativeImplementation", "chat");
		ctx.call("setPaddings", 1, 2, 3, 4);
		// The order is left, top, right, bottom, so the third argument, 3, becomes the right
		// padding.
		assertEquals(3, field.getPaddingRight());
		ctx.call("setFont", "fonts/DejaVuSansMono-Oblique.ttf");
		assertNotNull(field.getTypeface());
		ctx.call("setFont", "fonts/missing.ttf");
		// A missing font is reported through the context's error as a RuntimeException, not thrown
		// into the test.
		assertTrue(ctx.error().contains("RuntimeException"));
		field.requestFocus();
		// The test only requires that hiding the keyboard with a focused field does not throw.
		ctx.call("hideKeyboard");
	}
}
