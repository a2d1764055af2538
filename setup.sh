#!/bin/sh
# One-time machine setup (Debian, root): Debian's aapt and the API-29 framework-res.apk it links against.
# gcc and the JDK headers (include/jni.h) come with the machine.
set -e
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y aapt android-framework-res
fi
