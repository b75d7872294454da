// Stand-in for the Mux stats SDK's CustomerVideoData.
package com.mux.stats.sdk.core.model;

/**
 * Unlike Mux's class, values set here have no getters; only BaseQueryData.get reads them back by
 * key.
 */
public class CustomerVideoData extends BaseQueryData {
  public void setVideoId(String value) { put("video_id", value); }
  public void setVideoStreamType(String value) { put("video_stream_type", value); }
  public void setVideoTitle(String value) { put("video_title", value); }
  public void setVideoSeries(String value) { put("video_series", value); }
  public void setVideoContentType(String value) { put("video_content_type", value); }
  public void setVideoDuration(Long value) { put("video_duration", value); }
  public void setVideoCdn(String value) { put("video_cdn", value); }
  public void setVideoIsLive(Boolean value) { put("video_is_live", value); }
  public void setVideoEncodingVariant(String value) { put("video_encoding_variant", value); }
  public void setVideoLanguageCode(String value) { put("video_language_code", value); }
  public void setVideoProducer(String value) { put("video_producer", value); }
  public void setVideoVariantName(String value) { put("video_variant_name", value); }
  public void setVideoVariantId(String value) { put("video_variant_id", value); }
}
