/*
 * Checks that the alarm_list_header_footer layout keeps the resource id its generated constant
 * expects, that the id resolves back to that name, and that its binding inflates it.
 */
package jp.co.evrerio.deepsleep.pokemedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.LayoutInflater;

import jp.co.evrerio.deepsleep.pokemedi.databinding.AlarmListHeaderFooterBinding;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The linked resources keep the ids the shipped R.java gives, and a binding inflates its layout from them. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

  @Test
  public void bindingInflatesItsLayoutUnderTheShippedId() {
    Context context = RuntimeEnvironment.getApplication();
    // The constant and the resource table must agree on this number, or views looked up by id
    // would miss.
    assertEquals(2131558439, R.layout.alarm_list_header_footer);
    assertEquals("alarm_list_header_footer", context.getResources().getResourceEntryName(2131558439));

    AlarmListHeaderFooterBinding binding = AlarmListHeaderFooterBinding.inflate(LayoutInflater.from(context));
    // The layout's root view is itself the view bound as pullToRefreshHeader.
    assertSame(binding.getRoot(), binding.pullToRefreshHeader);
  }
}
