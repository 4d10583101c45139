/*
 * Orientations a device can report; PlatformApi.getDeviceOrientation returns Unknown by default.
 */
package lorvario.common.api.platform;

public enum DeviceOrientation {
   
   Unknown,

   Portrait,

   PortraitUpsideDown,

   LandscapeLeft,

   LandscapeRight,
   
   FaceUp,
   
   FaceDown
}
