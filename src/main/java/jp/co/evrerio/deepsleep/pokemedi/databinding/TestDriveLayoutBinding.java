/*
 * Binds the test_drive_layout layout: two EditTexts, four buttons and the LinearLayout btn_layout,
 * under a RelativeLayout root. Construction runs through bind, which checks the seven IDs in order
 * and throws on the first missing one. The inflate overloads create the tree and then delegate to
 * bind.
 */
package jp.co.evrerio.deepsleep.pokemedi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.evrerio.deepsleep.pokemedi.R;

public final class TestDriveLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Layout IDs use snake_case, such as btn_layout, while fields use camelCase; bind maps each ID
   * to its field.
   */
  @NonNull
  public final LinearLayout btnLayout;

  @NonNull
  public final Button createBtn;

  @NonNull
  public final EditText docContentEdittext;

  @NonNull
  public final EditText fileTitleEdittext;

  @NonNull
  public final Button openBtn;

  @NonNull
  public final Button queryBtn;

  @NonNull
  public final Button saveBtn;

  /**
   * Private; bind is the only caller and passes views it has already found.
   */
  private TestDriveLayoutBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout btnLayout,
      @NonNull Button createBtn, @NonNull EditText docContentEdittext,
      @NonNull EditText fileTitleEdittext, @NonNull Button openBtn, @NonNull Button queryBtn,
      @NonNull Button saveBtn) {
    this.rootView = rootView;
    this.btnLayout = btnLayout;
    this.createBtn = createBtn;
    this.docContentEdittext = docContentEdittext;
    this.fileTitleEdittext = fileTitleEdittext;
    this.openBtn = openBtn;
    this.queryBtn = queryBtn;
    this.saveBtn = saveBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TestDriveLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout params from the XML are not applied against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TestDriveLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout root; the optional addView attaches it
    // afterwards.
    View root = inflater.inflate(R.layout.test_drive_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TestDriveLayoutBinding bind(@NonNull View rootView) {
    int id;
    // After a break, id is the ID of the first view not found. For example, if only save_btn is
    // missing, all six earlier lookups succeed, id becomes R.id.save_btn, and the throw names it.
    missingId: {
      id = R.id.btn_layout;
      LinearLayout btnLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnLayout == null) {
        break missingId;
      }

      id = R.id.create_btn;
      Button createBtn = ViewBindings.findChildViewById(rootView, id);
      if (createBtn == null) {
        break missingId;
      }

      id = R.id.doc_content_edittext;
      EditText docContentEdittext = ViewBindings.findChildViewById(rootView, id);
      if (docContentEdittext == null) {
        break missingId;
      }

      id = R.id.file_title_edittext;
      EditText fileTitleEdittext = ViewBindings.findChildViewById(rootView, id);
      if (fileTitleEdittext == null) {
        break missingId;
      }

      id = R.id.open_btn;
      Button openBtn = ViewBindings.findChildViewById(rootView, id);
      if (openBtn == null) {
        break missingId;
      }

      id = R.id.query_btn;
      Button queryBtn = ViewBindings.findChildViewById(rootView, id);
      if (queryBtn == null) {
        break missingId;
      }

      id = R.id.save_btn;
      Button saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, which throws ClassCastException if the layout root
      // type changes.
      return new TestDriveLayoutBinding((RelativeLayout) rootView, btnLayout, createBtn,
          docContentEdittext, fileTitleEdittext, openBtn, queryBtn, saveBtn);
    }
    // Converts the numeric ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
