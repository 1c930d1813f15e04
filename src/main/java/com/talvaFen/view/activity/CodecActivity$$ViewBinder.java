/*
 * Wires CodecActivity's view fields to its layout: bind looks up each required view by resource id
 * in the given source, casts it to the field's declared type and stores it on the target, and
 * unbind clears the same fields again. ButterKnife.bind(this) in CodecActivity.onCreate must run
 * before any of these fields is used, and ButterKnife.unbind(this) in onDestroy leads to unbind.
 * The id-to-field pairs here must match the @Bind annotations on the activity's fields.
 */
package com.talvaFen.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.talvaFen.R;

public class CodecActivity$$ViewBinder<T extends com.talvaFen.view.activity.CodecActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each pair of calls first finds the view, failing with the quoted field description when the
     * layout has no view with that id, then casts it; the description only feeds error messages.
     * The order of lookups does not matter, but every field must be assigned here, since
     * CodecActivity.onCreate registers listeners on the switches without null checks.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.title, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.back, "field 'back'");
        target.back = finder.castView(view, R.id.back, "field 'back'");
        view = finder.findRequiredView(source, R.id.switch_g729, "field 'switchG729'");
        target.switchG729 = finder.castView(view, R.id.switch_g729, "field 'switchG729'");
        view = finder.findRequiredView(source, R.id.switch_opus, "field 'switchOpus'");
        target.switchOpus = finder.castView(view, R.id.switch_opus, "field 'switchOpus'");
        view = finder.findRequiredView(source, R.id.switch_g722, "field 'switchG722'");
        target.switchG722 = finder.castView(view, R.id.switch_g722, "field 'switchG722'");
        view = finder.findRequiredView(source, R.id.switch_pcma, "field 'switchPCMA'");
        target.switchPCMA = finder.castView(view, R.id.switch_pcma, "field 'switchPCMA'");
        view = finder.findRequiredView(source, R.id.switch_pcmu, "field 'switchPCMU'");
        target.switchPCMU = finder.castView(view, R.id.switch_pcmu, "field 'switchPCMU'");
        view = finder.findRequiredView(source, R.id.switch_speex_nb_8, "field 'switchSPEEX'");
        target.switchSPEEX = finder.castView(view, R.id.switch_speex_nb_8, "field 'switchSPEEX'");
        view = finder.findRequiredView(source, R.id.switch_speex_nb_16, "field 'switchSPEEXWB'");
        target.switchSPEEXWB = finder.castView(view, R.id.switch_speex_nb_16, "field 'switchSPEEXWB'");
        view = finder.findRequiredView(source, R.id.switch_amr, "field 'switchAMR'");
        target.switchAMR = finder.castView(view, R.id.switch_amr, "field 'switchAMR'");
        view = finder.findRequiredView(source, R.id.switch_amr_wb, "field 'switchAMRWB'");
        target.switchAMRWB = finder.castView(view, R.id.switch_amr_wb, "field 'switchAMRWB'");
        view = finder.findRequiredView(source, R.id.switch_gsm, "field 'switchGSM'");
        target.switchGSM = finder.castView(view, R.id.switch_gsm, "field 'switchGSM'");
        view = finder.findRequiredView(source, R.id.switch_ilbc, "field 'switchILBC'");
        target.switchILBC = finder.castView(view, R.id.switch_ilbc, "field 'switchILBC'");
        view = finder.findRequiredView(source, R.id.switch_isacwb_16, "field 'switchIsac'");
        target.switchIsac = finder.castView(view, R.id.switch_isacwb_16, "field 'switchIsac'");
        // The id keeps its doubled switch_switch prefix; it must stay identical to the name in the
        // layout and in CodecActivity's @Bind and onCheckedChanged case labels.
        view = finder.findRequiredView(source, R.id.switch_switch_isacswb_32, "field 'switchIsacWB'");
        target.switchIsacWB = finder.castView(view, R.id.switch_switch_isacswb_32, "field 'switchIsacWB'");
        view = finder.findRequiredView(source, R.id.switch_h264, "field 'switchH264'");
        target.switchH264 = finder.castView(view, R.id.switch_h264, "field 'switchH264'");
        view = finder.findRequiredView(source, R.id.switch_vp8, "field 'switchVP8'");
        target.switchVP8 = finder.castView(view, R.id.switch_vp8, "field 'switchVP8'");
        view = finder.findRequiredView(source, R.id.switch_vp9, "field 'switchVP9'");
        target.switchVP9 = finder.castView(view, R.id.switch_vp9, "field 'switchVP9'");
    }

    /**
     * Sets every bound field back to null so the destroyed activity no longer references its
     * views; any handler that still touched a switch afterwards would find a null field.
     */
    @Override public void unbind(T target) {
        target.tvTitle = null;
        target.back = null;
        target.switchG729 = null;
        target.switchOpus = null;
        target.switchG722 = null;
        target.switchPCMA = null;
        target.switchPCMU = null;
        target.switchSPEEX = null;
        target.switchSPEEXWB = null;
        target.switchAMR = null;
        target.switchAMRWB = null;
        target.switchGSM = null;
        target.switchILBC = null;
        target.switchIsac = null;
        target.switchIsacWB = null;
        target.switchH264 = null;
        target.switchVP8 = null;
        target.switchVP9 = null;
    }
}
