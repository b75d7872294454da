// Stand-in for a device's Widevine CDM: a Robolectric shadow of android.media.MediaDrm, registered
// in robolectric.properties. Widevine is supported (a test may turn that off), sessions open, and
// key requests carry the init data; it grants nothing itself, so no key set id can be restored.
package drm;

import android.media.MediaDrm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@Implements(MediaDrm.class)
public class ShadowMediaDrm {
  private static final UUID WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
  private static final Map<String, String> PROPERTIES = Map.of("vendor", "Google", "version", "16.0.0", "securityLevel", "L3");
  private static boolean widevineSupported = true;
  private int sessionCount;

  public static void setWidevineSupported(boolean supported) {
    widevineSupported = supported;
  }

  @Implementation
  protected static boolean isCryptoSchemeSupportedNative(byte[] uuid, String mimeType, int securityLevel) {
    ByteBuffer bytes = ByteBuffer.wrap(uuid);
    return widevineSupported && WIDEVINE_UUID.equals(new UUID(bytes.getLong(), bytes.getLong()));
  }

  @Implementation
  protected byte[] openSessionNative(int level) {
    return ("session" + ++sessionCount).getBytes();
  }

  @Implementation
  protected MediaDrm.KeyRequest getKeyRequestNative(byte[] scope, byte[] init, String mimeType, int keyType, HashMap<String, String> optionalParameters) {
    MediaDrm.KeyRequest request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
    ReflectionHelpers.setField(request, "mData", init == null ? new byte[0] : Arrays.copyOf(init, init.length));
    ReflectionHelpers.setField(request, "mDefaultUrl", "");
    ReflectionHelpers.setField(request, "mRequestType", MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL);
    return request;
  }

  @Implementation
  protected String getPropertyString(String name) {
    return PROPERTIES.getOrDefault(name, "");
  }

  @Implementation
  protected void restoreKeys(byte[] sessionId, byte[] keySetId) {
    throw new IllegalStateException("No offline licence for key set id " + new String(keySetId));
  }
}
