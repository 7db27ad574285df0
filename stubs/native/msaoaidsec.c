/* Stand-in for the OAID SDK's native library "msaoaidsec" (not served): an empty library of that
 * name, so that OaidHelper's System.loadLibrary("msaoaidsec") finds one on this host. The SDK's
 * Java stand-in (com.bun.miitmdid) does all of its work in Java. */
void msaoaidsec_stand_in(void) {}
