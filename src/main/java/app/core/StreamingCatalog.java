/*
 * Catalog of streaming services, plus a probe of what the device can play. read returns the saved
 * tier for the NETFLIX entry from the "streaming" preferences. detectCapability queries MediaDrm
 * for the WIDEVINE security level and MediaCodecList for decoders. It then builds a
 * DeviceCapability from that level, the codecs with a secure decoder, the AV1/VP9 codecs with a
 * usable non-secure decoder, and the highest of four resolution steps they support. Every platform
 * call is wrapped so that a failure yields a fallback (null, empty or false) instead of an
 * exception.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaDrm;

import com.bravara.fpsmeter.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public abstract class StreamingCatalog {
   public static final UUID WIDEVINE;
   public static final DrmLevel NETFLIX;
   public static final List APPS;
   /** The same values under the names the phone info page and its actions use. */
   public static final UUID widevineId;
   public static final DrmLevel netflixService;
   public static final List streamingServices;

   static {
      UUID widevine = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
      WIDEVINE = widevine;
      NETFLIX = new DrmLevel("Netflix", "N", PhoneChecks.singletonList("com.netflix.mediaclient"), -1767148, true);
      // APPS lists five services in a fixed order with NETFLIX first; one entry has two package
      // names, and only the last one passes false as the final argument.
      APPS = CollectionUtilsKt.listOf(new DrmLevel[]{NETFLIX, new DrmLevel("Disney+", "D+", PhoneChecks.singletonList("com.disney.disneyplus"), -13668384, true), new DrmLevel("Prime Video", "P", PhoneChecks.singletonList("com.amazon.avod.thirdpartyclient"), -16733983, true), new DrmLevel("Max (HBO)", "M", CollectionUtilsKt.listOf(new String[]{"com.wbd.stream", "com.hbo.hbonow"}), -8761384, true), new DrmLevel("YouTube", "\u25b6", PhoneChecks.singletonList("com.google.android.youtube"), -50384, false)});
      widevineId = WIDEVINE;
      netflixService = NETFLIX;
      streamingServices = APPS;
   }

   /** Same as read. */
   public static Pair readStreamingEntry(MainActivity activity) {
      return read(activity);
   }

   /** Same as detectCapability. */
   public static DeviceCapability probeDevice() {
      return detectCapability();
   }

   /**
    * Returns the saved tier with the time stored under "netflixAt" (0 if that key is missing), or
    * null when no tier string is saved.
    */
   public static Pair read(MainActivity activity) {
      SharedPreferences prefs = activity.getSharedPreferences("streaming", Context.MODE_PRIVATE);
      String netflixTier = prefs.getString("netflix", (String)null);
      Object saved;
      if (netflixTier != null) {
         long savedAt = prefs.getLong("netflixAt", 0L);
         saved = new Pair(netflixTier, savedAt);
      } else {
         saved = null;
      }

      return (Pair)saved;
   }

   public static DeviceCapability detectCapability() {
      Object levelResult;
      try {
         MediaDrm drm = new MediaDrm(WIDEVINE);
         String level;
         try {
            // Inside, any failure hands the MediaDrm and the error to closeWith and rethrows, so
            // the outer catch turns it into a null level.
            level = StringUtils.trim(drm.getPropertyString("securityLevel")).toString();
         } catch (Throwable e) {
            BaseFileEntry.closeWith(drm, e);
            throw e;
         }

         // A property that is empty after trimming counts as unknown.
         levelResult = level.length() > 0 ? level : null;
         BaseFileEntry.closeWith(drm, null);
      } catch (Throwable e) {
         levelResult = new Failure(e);
      }

      String securityLevel = (String)(levelResult instanceof Failure ? null : levelResult);

      Object decoderResult;
      try {
         // Only decoders are kept; if listing codecs throws, the decoder list is empty and every
         // later step finds nothing.
         MediaCodecInfo[] codecInfos = (new MediaCodecList(1)).getCodecInfos();
         ArrayList found = new ArrayList();
         decoderResult = found;
         for (MediaCodecInfo info : codecInfos) {
            if (!info.isEncoder()) {
               found.add(info);
            }
         }
      } catch (Throwable e) {
         decoderResult = new Failure(e);
      }

      List decoders = (List)(decoderResult instanceof Failure ? EmptyList.INSTANCE : decoderResult);
      Pair[] codecNames = new Pair[]{new Pair("video/av01", "AV1"), new Pair("video/hevc", "HEVC"), new Pair("video/x-vnd.on2.vp9", "VP9"), new Pair("video/avc", "H.264"), new Pair("video/dolby-vision", "Dolby Vision")};
      // The ordered map keeps AV1, HEVC, VP9, H.264, Dolby Vision order, so the secure codec names
      // come out in that order.
      LinkedHashMap codecsByMime = new LinkedHashMap(MapFactory.mapCapacity(5));

      for (int i = 0; i < 5; i++) {
         Pair codecName = codecNames[i];
         codecsByMime.put(codecName.first, codecName.second);
      }

      // Codecs that have a decoder with secure playback support
      LinkedHashMap secureCodecs = new LinkedHashMap();

      // For each MIME type, decoders are tried in list order. A decoder that lists the type with
      // secure-playback adds the codec and moves on to the next MIME type. A decoder that lists it
      // without secure playback, or whose query throws, only ends the scan of that decoder's
      // types.
      codecs:
      for (Map.Entry entry : (Set<Map.Entry>)codecsByMime.entrySet()) {
         String mime = (String)entry.getKey();
         if (!decoders.isEmpty()) {
            for (MediaCodecInfo info : (List<MediaCodecInfo>)decoders) {
               String[] supportedTypes = info.getSupportedTypes();
               for (String type : supportedTypes) {
                  if (StringUtil.equalsIgnoreCaseSafe(type, mime)) {
                     Object secure;
                     try {
                        secure = info.getCapabilitiesForType(mime).isFeatureSupported("secure-playback");
                     } catch (Throwable e) {
                        secure = new Failure(e);
                     }

                     if (secure instanceof Failure) {
                        secure = Boolean.FALSE;
                     }

                     if ((Boolean)secure) {
                        secureCodecs.put(entry.getKey(), entry.getValue());
                        continue codecs;
                     }
                     break;
                  }
               }
            }
         }
      }

      List secureNames = ListUtils.toList(secureCodecs.values());
      // Resolution is judged from AV1 and VP9 decoders only.
      Iterable candidates = CollectionUtilsKt.listOf(new Pair[]{new Pair("video/av01", "AV1"), new Pair("video/x-vnd.on2.vp9", "VP9")});
      ArrayList available = new ArrayList();

      for (Pair candidate : (Iterable<Pair>)candidates) {
         String mime = (String)candidate.first;
         String label = (String)candidate.second;
         ArrayList matching = new ArrayList();
         Iterator iterator = decoders.iterator();

         while (iterator.hasNext()) {
            MediaCodecInfo info = (MediaCodecInfo)iterator.next();
            String[] supportedTypes = info.getSupportedTypes();
            for (String type : supportedTypes) {
               if (StringUtil.equalsIgnoreCaseSafe(type, mime)) {
                  String name = info.getName();
                  // Decoders whose names end in ".secure" are left out, and the scan of a decoder
                  // stops at its first matching type.
                  if (!name.endsWith(".secure")) {
                     matching.add(info);
                  }
                  break;
               }
            }
         }

         ArrayList capabilitiesList = new ArrayList();
         int size = matching.size();
         int index = 0;

         while (index < size) {
            MediaCodecInfo info = (MediaCodecInfo)matching.get(index);
            index++;
            Object videoCapabilities;
            try {
               videoCapabilities = info.getCapabilitiesForType(mime).getVideoCapabilities();
            } catch (Throwable e) {
               videoCapabilities = new Failure(e);
            }

            // Capabilities that throw or come back null are skipped; a codec with none left gets
            // no entry, so it is absent from the labels and the resolution test.
            if (videoCapabilities instanceof Failure) {
               videoCapabilities = null;
            }

            MediaCodecInfo.VideoCapabilities capabilities = (MediaCodecInfo.VideoCapabilities)videoCapabilities;
            if (capabilities != null) {
               capabilitiesList.add(capabilities);
            }
         }

         Pair entry;
         if (capabilitiesList.isEmpty()) {
            entry = null;
         } else {
            entry = new Pair(label, capabilitiesList);
         }

         if (entry != null) {
            available.add(entry);
         }
      }

      String maxResolution;
      // Steps are tried from the highest down. For example, if one VP9 decoder accepts 2560x1440
      // but none accepts 3840x2160, the result is "1440p". With no entries every test fails and
      // "720p" is returned.
      if (anySupportsSize(available, 3840, 2160)) {
         maxResolution = "4K";
      } else if (anySupportsSize(available, 2560, 1440)) {
         maxResolution = "1440p";
      } else if (anySupportsSize(available, 1920, 1080)) {
         maxResolution = "1080p";
      } else {
         maxResolution = "720p";
      }

      // The labels keep candidate order, so entries for both codecs give [AV1, VP9].
      ArrayList labels = new ArrayList(Iterables.collectionSizeOrDefault(available, 10));
      int size = available.size();
      int index = 0;

      while (index < size) {
         Object item = available.get(index);
         index++;
         labels.add((String)((Pair)item).first);
      }

      return new DeviceCapability(securityLevel, secureNames, labels, maxResolution);
   }

   /**
    * Returns true as soon as any capabilities object of any entry accepts width x height. An empty
    * list gives false, and a capabilities call that throws counts as not supported.
    */
   public static final boolean anySupportsSize(ArrayList list, int width, int height) {
      boolean empty = list.isEmpty();
      boolean supported = false;
      if (empty) {
         return false;
      }

      int size = list.size();
      int index = 0;

      entries:
      while (index < size) {
         Object item = list.get(index);
         index++;
         List capabilitiesList = (List)((Pair)item).second;
         // Entries with an empty capabilities list are skipped.
         if (capabilitiesList != null && capabilitiesList.isEmpty()) {
            continue;
         }

         Iterator iterator = capabilitiesList.iterator();
         Object result;
         // The do loop checks each capabilities object until one returns true; running out moves
         // on to the next entry.
         do {
            if (!iterator.hasNext()) {
               continue entries;
            }

            MediaCodecInfo.VideoCapabilities capabilities = (MediaCodecInfo.VideoCapabilities)iterator.next();
            try {
               result = capabilities.isSizeSupported(width, height);
            } catch (Throwable e) {
               result = new Failure(e);
            }

            if (result instanceof Failure) {
               result = Boolean.FALSE;
            }
         } while (!(Boolean)result);

         supported = true;
         break;
      }

      return supported;
   }
}
