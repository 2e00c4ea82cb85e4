/* Stand-in for the native libraries megjb and NativeRQD that TencentUnipayHEMobilePayApplication
 * loads (not to be had here): the build makes both from this file, with nothing in them. */
int unipay_native_stub;
