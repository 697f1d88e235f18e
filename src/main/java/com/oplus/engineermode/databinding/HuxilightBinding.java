/*
 * Binds the huxilight layout to an immutable holder of 42 typed child views under a RelativeLayout
 * root. inflate builds the tree and passes it to bind, and bind can also be given a tree already
 * inflated from this layout. bind looks up every id in alphabetical order and casts each result to
 * its field type. It calls the private constructor only once all are found, so a built instance
 * never holds a null view. Nothing here sets text, progress, checked state or listeners; callers
 * drive every view through the public fields.
 */
package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

/**
 * Field order, constructor parameter order and lookup order in bind all follow the same
 * alphabetical id order, which keeps the long argument list checkable against the fields.
 */
public final class HuxilightBinding implements ViewBinding {
  /**
   * The inflated root itself, returned by getRoot. bind casts it to RelativeLayout, so any other
   * root type fails there with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The only CheckBox. A ToggleButton under this id would fail its cast in bind, since
   * ToggleButton is not a CheckBox.
   */
  @NonNull
  public final CheckBox alwaysonAutoTest;

  /**
   * Typed as Button, so the layout may place a CheckBox or ToggleButton under this id and bind
   * still succeeds, as both extend Button. The same holds for the five marquee Button fields.
   */
  @NonNull
  public final Button alwaysonExtraTest;

  /**
   * ToggleButton fields keep their own checked state; the binding never reads or changes it.
   */
  @NonNull
  public final ToggleButton alwaysonTest;

  @NonNull
  public final ToggleButton blinkTest;

  @NonNull
  public final TextView blinkTestTv;

  /**
   * blueLayout and the other LinearLayout fields need a LinearLayout, or a subclass, under their
   * ids. A FrameLayout there would fail its cast in bind.
   */
  @NonNull
  public final LinearLayout blueLayout;

  @NonNull
  public final ToggleButton breathTest;

  @NonNull
  public final TextView breathTestTv;

  @NonNull
  public final LinearLayout greenLayout;

  /**
   * By name, each of the five huxi*Light toggles pairs with a setHuxi*Brightness SeekBar and a
   * textviewHuxi*Brightness TextView. The binding itself links none of them.
   */
  @NonNull
  public final ToggleButton huxiBlueLight;

  @NonNull
  public final ToggleButton huxiGreenLight;

  @NonNull
  public final ToggleButton huxiRedLight;

  @NonNull
  public final ToggleButton huxiSingleLight;

  @NonNull
  public final ToggleButton huxiWhiteLight;

  @NonNull
  public final Button marqueeBreathTest;

  @NonNull
  public final Button marqueeClose;

  @NonNull
  public final Button marqueeDiagnosisTest;

  @NonNull
  public final Button marqueeLightTest;

  @NonNull
  public final Button marqueeMarqueeTest;

  @NonNull
  public final LinearLayout marqueeRoot;

  /**
   * SeekBar range and progress come from the layout XML or the caller; bind only fetches the
   * widget.
   */
  @NonNull
  public final SeekBar marqueeSeekbarBrightness;

  /**
   * A TextView-typed id also accepts a Button or CheckBox, since both extend TextView. Only a view
   * outside that hierarchy fails the cast.
   */
  @NonNull
  public final TextView marqueeShowBrightness;

  @NonNull
  public final TextView openResult;

  @NonNull
  public final LinearLayout redLayout;

  @NonNull
  public final TextView redText;

  /**
   * A child LinearLayout whose id is root, not the view getRoot returns. Mixing the two up
   * addresses a different view.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final SeekBar setHuxiBlueBrightness;

  @NonNull
  public final SeekBar setHuxiGreenBrightness;

  @NonNull
  public final SeekBar setHuxiRedBrightness;

  @NonNull
  public final SeekBar setHuxiSingleBrightness;

  @NonNull
  public final SeekBar setHuxiWhiteBrightness;

  @NonNull
  public final TextView shortResult;

  @NonNull
  public final LinearLayout singleLayout;

  @NonNull
  public final TextView singleText;

  @NonNull
  public final TextView textviewAlwaysonAutoTest;

  @NonNull
  public final TextView textviewHuxiBlueBrightness;

  @NonNull
  public final TextView textviewHuxiGreenBrightness;

  @NonNull
  public final TextView textviewHuxiRedBrightness;

  @NonNull
  public final TextView textviewHuxiSingleBrightness;

  @NonNull
  public final TextView textviewHuxiWhiteBrightness;

  @NonNull
  public final LinearLayout whiteLayout;

  /**
   * The only ConstraintLayout, the androidx class. The layout must declare this id on that class
   * or a subclass.
   */
  @NonNull
  public final ConstraintLayout whitelight;

  /**
   * Private, so bind is the only way to build an instance. Every argument has already passed its
   * null check there.
   */
  private HuxilightBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox alwaysonAutoTest,
      @NonNull Button alwaysonExtraTest, @NonNull ToggleButton alwaysonTest,
      @NonNull ToggleButton blinkTest, @NonNull TextView blinkTestTv, @NonNull LinearLayout blueLayout,
      @NonNull ToggleButton breathTest, @NonNull TextView breathTestTv,
      @NonNull LinearLayout greenLayout, @NonNull ToggleButton huxiBlueLight,
      @NonNull ToggleButton huxiGreenLight, @NonNull ToggleButton huxiRedLight,
      @NonNull ToggleButton huxiSingleLight, @NonNull ToggleButton huxiWhiteLight,
      @NonNull Button marqueeBreathTest, @NonNull Button marqueeClose,
      @NonNull Button marqueeDiagnosisTest, @NonNull Button marqueeLightTest,
      @NonNull Button marqueeMarqueeTest, @NonNull LinearLayout marqueeRoot,
      @NonNull SeekBar marqueeSeekbarBrightness, @NonNull TextView marqueeShowBrightness,
      @NonNull TextView openResult, @NonNull LinearLayout redLayout, @NonNull TextView redText,
      @NonNull LinearLayout root, @NonNull SeekBar setHuxiBlueBrightness,
      @NonNull SeekBar setHuxiGreenBrightness, @NonNull SeekBar setHuxiRedBrightness,
      @NonNull SeekBar setHuxiSingleBrightness, @NonNull SeekBar setHuxiWhiteBrightness,
      @NonNull TextView shortResult, @NonNull LinearLayout singleLayout,
      @NonNull TextView singleText, @NonNull TextView textviewAlwaysonAutoTest,
      @NonNull TextView textviewHuxiBlueBrightness, @NonNull TextView textviewHuxiGreenBrightness,
      @NonNull TextView textviewHuxiRedBrightness, @NonNull TextView textviewHuxiSingleBrightness,
      @NonNull TextView textviewHuxiWhiteBrightness, @NonNull LinearLayout whiteLayout,
      @NonNull ConstraintLayout whitelight) {
    this.rootView = rootView;
    this.alwaysonAutoTest = alwaysonAutoTest;
    this.alwaysonExtraTest = alwaysonExtraTest;
    this.alwaysonTest = alwaysonTest;
    this.blinkTest = blinkTest;
    this.blinkTestTv = blinkTestTv;
    this.blueLayout = blueLayout;
    this.breathTest = breathTest;
    this.breathTestTv = breathTestTv;
    this.greenLayout = greenLayout;
    this.huxiBlueLight = huxiBlueLight;
    this.huxiGreenLight = huxiGreenLight;
    this.huxiRedLight = huxiRedLight;
    this.huxiSingleLight = huxiSingleLight;
    this.huxiWhiteLight = huxiWhiteLight;
    this.marqueeBreathTest = marqueeBreathTest;
    this.marqueeClose = marqueeClose;
    this.marqueeDiagnosisTest = marqueeDiagnosisTest;
    this.marqueeLightTest = marqueeLightTest;
    this.marqueeMarqueeTest = marqueeMarqueeTest;
    this.marqueeRoot = marqueeRoot;
    this.marqueeSeekbarBrightness = marqueeSeekbarBrightness;
    this.marqueeShowBrightness = marqueeShowBrightness;
    this.openResult = openResult;
    this.redLayout = redLayout;
    this.redText = redText;
    this.root = root;
    this.setHuxiBlueBrightness = setHuxiBlueBrightness;
    this.setHuxiGreenBrightness = setHuxiGreenBrightness;
    this.setHuxiRedBrightness = setHuxiRedBrightness;
    this.setHuxiSingleBrightness = setHuxiSingleBrightness;
    this.setHuxiWhiteBrightness = setHuxiWhiteBrightness;
    this.shortResult = shortResult;
    this.singleLayout = singleLayout;
    this.singleText = singleText;
    this.textviewAlwaysonAutoTest = textviewAlwaysonAutoTest;
    this.textviewHuxiBlueBrightness = textviewHuxiBlueBrightness;
    this.textviewHuxiGreenBrightness = textviewHuxiGreenBrightness;
    this.textviewHuxiRedBrightness = textviewHuxiRedBrightness;
    this.textviewHuxiSingleBrightness = textviewHuxiSingleBrightness;
    this.textviewHuxiWhiteBrightness = textviewHuxiWhiteBrightness;
    this.whiteLayout = whiteLayout;
    this.whitelight = whitelight;
  }

  /**
   * Narrows ViewBinding's View return to RelativeLayout, so callers can use layout-specific APIs
   * without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater creates no layout params for the root, so layout_ attributes on
   * the root element are not applied. A container that later receives the root gives it default or
   * explicit params.
   */
  @NonNull
  public static HuxilightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HuxilightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The local root is the inflated tree and is unrelated to the field named root. Passing parent
    // with false lets the inflater apply the root's layout_ attributes against the parent while
    // leaving attachment to the next line.
    View root = inflater.inflate(R.layout.huxilight, parent, false);
    // A true flag with a null parent throws at addView, so the parent is required whenever
    // attachment is asked for.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree inflated from huxilight, not only one from inflate. The root must be a
   * RelativeLayout, and all 42 ids must be present with compatible types.
   */
  @NonNull
  public static HuxilightBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // break exits this block past the return, leaving id set to the lookup that failed. The code
    // after the block turns that id into the exception.
    missingId: {
      // findChildViewById is generic and casts to the local's declared type. A view that is
      // present but of the wrong class therefore throws ClassCastException at this assignment, not
      // the NullPointerException below.
      id = R.id.alwayson_auto_test;
      CheckBox alwaysonAutoTest = ViewBindings.findChildViewById(rootView, id);
      if (alwaysonAutoTest == null) {
        break missingId;
      }

      id = R.id.alwayson_extra_test;
      Button alwaysonExtraTest = ViewBindings.findChildViewById(rootView, id);
      if (alwaysonExtraTest == null) {
        break missingId;
      }

      // Example: if alwayson_test held a plain Button, the lookup would find it and the implicit
      // ToggleButton cast would throw. The remaining 39 ids would then go unchecked.
      id = R.id.alwayson_test;
      ToggleButton alwaysonTest = ViewBindings.findChildViewById(rootView, id);
      if (alwaysonTest == null) {
        break missingId;
      }

      id = R.id.blink_test;
      ToggleButton blinkTest = ViewBindings.findChildViewById(rootView, id);
      if (blinkTest == null) {
        break missingId;
      }

      id = R.id.blink_test_tv;
      TextView blinkTestTv = ViewBindings.findChildViewById(rootView, id);
      if (blinkTestTv == null) {
        break missingId;
      }

      // blue_layout comes before breath_test and huxi_blue_light only through alphabetical order.
      // Lookup order matters only in deciding which missing id is reported first.
      id = R.id.blue_layout;
      LinearLayout blueLayout = ViewBindings.findChildViewById(rootView, id);
      if (blueLayout == null) {
        break missingId;
      }

      id = R.id.breath_test;
      ToggleButton breathTest = ViewBindings.findChildViewById(rootView, id);
      if (breathTest == null) {
        break missingId;
      }

      id = R.id.breath_test_tv;
      TextView breathTestTv = ViewBindings.findChildViewById(rootView, id);
      if (breathTestTv == null) {
        break missingId;
      }

      id = R.id.green_layout;
      LinearLayout greenLayout = ViewBindings.findChildViewById(rootView, id);
      if (greenLayout == null) {
        break missingId;
      }

      id = R.id.huxi_blue_light;
      ToggleButton huxiBlueLight = ViewBindings.findChildViewById(rootView, id);
      if (huxiBlueLight == null) {
        break missingId;
      }

      id = R.id.huxi_green_light;
      ToggleButton huxiGreenLight = ViewBindings.findChildViewById(rootView, id);
      if (huxiGreenLight == null) {
        break missingId;
      }

      id = R.id.huxi_red_light;
      ToggleButton huxiRedLight = ViewBindings.findChildViewById(rootView, id);
      if (huxiRedLight == null) {
        break missingId;
      }

      id = R.id.huxi_single_light;
      ToggleButton huxiSingleLight = ViewBindings.findChildViewById(rootView, id);
      if (huxiSingleLight == null) {
        break missingId;
      }

      id = R.id.huxi_white_light;
      ToggleButton huxiWhiteLight = ViewBindings.findChildViewById(rootView, id);
      if (huxiWhiteLight == null) {
        break missingId;
      }

      // The marquee Button lookups accept any Button subclass. A layout that puts a ToggleButton
      // here still binds, but callers see it only as a Button.
      id = R.id.marquee_breath_test;
      Button marqueeBreathTest = ViewBindings.findChildViewById(rootView, id);
      if (marqueeBreathTest == null) {
        break missingId;
      }

      id = R.id.marquee_close;
      Button marqueeClose = ViewBindings.findChildViewById(rootView, id);
      if (marqueeClose == null) {
        break missingId;
      }

      id = R.id.marquee_diagnosis_test;
      Button marqueeDiagnosisTest = ViewBindings.findChildViewById(rootView, id);
      if (marqueeDiagnosisTest == null) {
        break missingId;
      }

      id = R.id.marquee_light_test;
      Button marqueeLightTest = ViewBindings.findChildViewById(rootView, id);
      if (marqueeLightTest == null) {
        break missingId;
      }

      id = R.id.marquee_marquee_test;
      Button marqueeMarqueeTest = ViewBindings.findChildViewById(rootView, id);
      if (marqueeMarqueeTest == null) {
        break missingId;
      }

      // marqueeRoot is looked up like every other child. bind does not check that the marquee
      // views sit inside it, only that each id exists somewhere below the root.
      id = R.id.marquee_root;
      LinearLayout marqueeRoot = ViewBindings.findChildViewById(rootView, id);
      if (marqueeRoot == null) {
        break missingId;
      }

      id = R.id.marquee_seekbar_brightness;
      SeekBar marqueeSeekbarBrightness = ViewBindings.findChildViewById(rootView, id);
      if (marqueeSeekbarBrightness == null) {
        break missingId;
      }

      id = R.id.marquee_show_brightness;
      TextView marqueeShowBrightness = ViewBindings.findChildViewById(rootView, id);
      if (marqueeShowBrightness == null) {
        break missingId;
      }

      id = R.id.open_result;
      TextView openResult = ViewBindings.findChildViewById(rootView, id);
      if (openResult == null) {
        break missingId;
      }

      id = R.id.red_layout;
      LinearLayout redLayout = ViewBindings.findChildViewById(rootView, id);
      if (redLayout == null) {
        break missingId;
      }

      id = R.id.red_text;
      TextView redText = ViewBindings.findChildViewById(rootView, id);
      if (redText == null) {
        break missingId;
      }

      // findChildViewById searches only below rootView, so this lookup never matches the outer
      // root even if it carried this id. The layout needs a separate descendant with it.
      id = R.id.root;
      LinearLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.set_huxi_blue_brightness;
      SeekBar setHuxiBlueBrightness = ViewBindings.findChildViewById(rootView, id);
      if (setHuxiBlueBrightness == null) {
        break missingId;
      }

      id = R.id.set_huxi_green_brightness;
      SeekBar setHuxiGreenBrightness = ViewBindings.findChildViewById(rootView, id);
      if (setHuxiGreenBrightness == null) {
        break missingId;
      }

      id = R.id.set_huxi_red_brightness;
      SeekBar setHuxiRedBrightness = ViewBindings.findChildViewById(rootView, id);
      if (setHuxiRedBrightness == null) {
        break missingId;
      }

      id = R.id.set_huxi_single_brightness;
      SeekBar setHuxiSingleBrightness = ViewBindings.findChildViewById(rootView, id);
      if (setHuxiSingleBrightness == null) {
        break missingId;
      }

      id = R.id.set_huxi_white_brightness;
      SeekBar setHuxiWhiteBrightness = ViewBindings.findChildViewById(rootView, id);
      if (setHuxiWhiteBrightness == null) {
        break missingId;
      }

      id = R.id.short_result;
      TextView shortResult = ViewBindings.findChildViewById(rootView, id);
      if (shortResult == null) {
        break missingId;
      }

      id = R.id.single_layout;
      LinearLayout singleLayout = ViewBindings.findChildViewById(rootView, id);
      if (singleLayout == null) {
        break missingId;
      }

      id = R.id.single_text;
      TextView singleText = ViewBindings.findChildViewById(rootView, id);
      if (singleText == null) {
        break missingId;
      }

      // This TextView is a separate view from the alwaysonAutoTest CheckBox, even though a
      // CheckBox can show text itself.
      id = R.id.textview_alwayson_auto_test;
      TextView textviewAlwaysonAutoTest = ViewBindings.findChildViewById(rootView, id);
      if (textviewAlwaysonAutoTest == null) {
        break missingId;
      }

      id = R.id.textview_huxi_blue_brightness;
      TextView textviewHuxiBlueBrightness = ViewBindings.findChildViewById(rootView, id);
      if (textviewHuxiBlueBrightness == null) {
        break missingId;
      }

      id = R.id.textview_huxi_green_brightness;
      TextView textviewHuxiGreenBrightness = ViewBindings.findChildViewById(rootView, id);
      if (textviewHuxiGreenBrightness == null) {
        break missingId;
      }

      id = R.id.textview_huxi_red_brightness;
      TextView textviewHuxiRedBrightness = ViewBindings.findChildViewById(rootView, id);
      if (textviewHuxiRedBrightness == null) {
        break missingId;
      }

      id = R.id.textview_huxi_single_brightness;
      TextView textviewHuxiSingleBrightness = ViewBindings.findChildViewById(rootView, id);
      if (textviewHuxiSingleBrightness == null) {
        break missingId;
      }

      id = R.id.textview_huxi_white_brightness;
      TextView textviewHuxiWhiteBrightness = ViewBindings.findChildViewById(rootView, id);
      if (textviewHuxiWhiteBrightness == null) {
        break missingId;
      }

      id = R.id.white_layout;
      LinearLayout whiteLayout = ViewBindings.findChildViewById(rootView, id);
      if (whiteLayout == null) {
        break missingId;
      }

      // Last lookup: a missing whitelight is reported only after the 41 earlier ids have all been
      // found.
      id = R.id.whitelight;
      ConstraintLayout whitelight = ViewBindings.findChildViewById(rootView, id);
      if (whitelight == null) {
        break missingId;
      }

      // Many arguments share a type, so only position ties each view to its field; swapping two
      // TextViews or SeekBars still compiles but binds the wrong views. A root that is not a
      // RelativeLayout fails this cast after every child was already found.
      return new HuxilightBinding((RelativeLayout) rootView, alwaysonAutoTest, alwaysonExtraTest,
          alwaysonTest, blinkTest, blinkTestTv, blueLayout, breathTest, breathTestTv, greenLayout,
          huxiBlueLight, huxiGreenLight, huxiRedLight, huxiSingleLight, huxiWhiteLight,
          marqueeBreathTest, marqueeClose, marqueeDiagnosisTest, marqueeLightTest,
          marqueeMarqueeTest, marqueeRoot, marqueeSeekbarBrightness, marqueeShowBrightness,
          openResult, redLayout, redText, root, setHuxiBlueBrightness, setHuxiGreenBrightness,
          setHuxiRedBrightness, setHuxiSingleBrightness, setHuxiWhiteBrightness, shortResult,
          singleLayout, singleText, textviewAlwaysonAutoTest, textviewHuxiBlueBrightness,
          textviewHuxiGreenBrightness, textviewHuxiRedBrightness, textviewHuxiSingleBrightness,
          textviewHuxiWhiteBrightness, whiteLayout, whitelight);
    }
    // getResourceName returns the package:type/entry form, so a missing whitelight yields a
    // message ending in id/whitelight.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers that recover from a bad layout must catch NullPointerException, and also
    // ClassCastException for wrong view types.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
