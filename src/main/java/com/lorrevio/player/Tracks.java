/*
 * Owns a DefaultTrackSelector and exposes it along with helpers that change its preferences and
 * list the languages of mapped tracks. Each setter rebuilds from the current parameters, so
 * earlier preferences survive. The no-argument language readers use the selector's current mapped
 * track info; when that is null, before any tracks are mapped, they return empty lists. The
 * overloads taking MappedTrackInfo let callers supply info they already hold.
 */
package com.lorrevio.player;

import android.content.Context;
import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.media3.exoplayer.trackselection.TrackSelector;

import java.util.ArrayList;

public class Tracks {
  private final DefaultTrackSelector trackSelector;

  public Tracks(Context context) {
    this.trackSelector = new DefaultTrackSelector(context);
  }

  public TrackSelector getSelector() {
    return this.trackSelector;
  }

  public DefaultTrackSelector.Parameters getSelectorParameters() {
    return this.trackSelector.getParameters();
  }

  /**
   * Only the preferred text language changes; other parameters, including the audio preference,
   * carry over from the current set.
   */
  public void setTextLanguage(String languageCode) {
    this.trackSelector.setParameters(
        this.trackSelector
            .buildUponParameters()
            .setPreferredTextLanguage(languageCode)
    );
  }

  public void setAudioLanguage(String languageCode) {
    this.trackSelector.setParameters(
        this.trackSelector
            .buildUponParameters()
            .setPreferredAudioLanguage(languageCode)
    );
  }

  /**
   * A null limit leaves the current parameters untouched rather than clearing an earlier cap.
   */
  public void setMaxVideoBitrate(Integer maxVideoBitrate) {
    if (maxVideoBitrate == null) {
      return;
    }

    this.trackSelector.setParameters(
        this.trackSelector
            .buildUponParameters()
            .setMaxVideoBitrate(maxVideoBitrate)
    );
  }

  /**
   * Uses the selector's latest mapping, so the result reflects the last completed track selection.
   */
  public ArrayList<String> getTextTracks() {
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
    return getTextTracks(mappedTrackInfo);
  }

  public ArrayList<String> getTextTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
    return getTrackTypeLanguages(getTrackGroups(C.TRACK_TYPE_TEXT, mappedTrackInfo));
  }

  public ArrayList<String> getAudioTracks() {
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
    return getAudioTracks(mappedTrackInfo);
  }

  public ArrayList<String> getAudioTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
    return getTrackTypeLanguages(getTrackGroups(C.TRACK_TYPE_AUDIO, mappedTrackInfo));
  }

  /**
   * Walks every group and format, keeping each non-null code once in first-seen order. Formats
   * "en", "no-NO" and "no" give ["en", "no"].
   */
  private ArrayList<String> getTrackTypeLanguages(TrackGroupArray trackGroups) {
    ArrayList<String> trackLanguages = new ArrayList<String>();
    for (int i = 0; i < trackGroups.length; i++) {
      TrackGroup group = trackGroups.get(i);
      for (int j = 0; j < group.length; j++) {
        String language = getLanguageCode(group.getFormat(j));
        if (language != null && !trackLanguages.contains(language)) {
          trackLanguages.add(language);
        }
      }
    }
    return trackLanguages;
  }

  private String getLanguageCode(Format format) {
    String language = format.language;
    if (language == null) {
      return null;
    }
    // Norwegian variants are reported as plain "no"
    if (language.startsWith("no-")) {
      return "no";
    }
    return language;
  }

  /**
   * Returns the groups of the first renderer whose type matches, so tracks of a second renderer of
   * the same type are not listed. Null info or no match gives the empty array.
   */
  private TrackGroupArray getTrackGroups(
      int trackType,
      MappingTrackSelector.MappedTrackInfo info
  ) {
    int rendererCount = info == null
        ? 0
        : info.getRendererCount();
    for (int i = 0; i < rendererCount; i++) {
      if (info.getRendererType(i) == trackType) {
        return info.getTrackGroups(i);
      }

    }
    return TrackGroupArray.EMPTY;
  }

  /**
   * Writes a debug dump to logcat of every renderer, group and track index, with the track's MIME
   * type and, when present, its language and id. Mapped track info must already exist when this is
   * called.
   */
  public void log() {
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();

    for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
      TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
      Log.d("rednerer: ", String.valueOf(i));
      for (int j = 0; j < trackGroups.length; j++) {
        Log.d("group: ", String.valueOf(j));
        TrackGroup group = trackGroups.get(j);
        for (int k = 0; k < group.length; k++) {
          String mimeType = group.getFormat(k).sampleMimeType;
          String language = group.getFormat(k).language;
          String id = group.getFormat(k).id;
          Log.d("track group index", String.valueOf(k));
          Log.d("format", mimeType);
          if (language != null) {
            Log.d("lang", language);
          }
          if (id != null) {
            Log.d("id", id);
          }
        }
      }
    }
  }
}
