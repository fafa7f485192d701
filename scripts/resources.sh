#!/bin/bash
# Build step (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes into target/classes, rewrites the libraries' resources so that
# Debian's aapt (API 29 framework) links them, links them with src/main/res into
# target/resources.ap_, writes R.java for the app and each library package, and tells
# Robolectric where the linked resources are.
set -e
T=target; A=$T/aar; GEN=$T/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $GEN $T/test-classes/com/android/tools
LIBS=""; PKGS=""
for f in $A/*.aar; do
  d=${f%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $f -d $d
  [ -f $d/classes.jar ] && unzip -qqo $d/classes.jar -d $T/classes -x 'META-INF/*'
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -qqo $j -d $T/classes -x 'META-INF/*'; done
  if [ -d $d/res ]; then
    rm -rf $d/res/*-v3[0-9]*
    LIBS="$LIBS -S $d/res"; PKGS="$PKGS:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  fi
done
aapt dump resources $FW | grep -oE "spec resource 0x01[0-9a-f]+ android:attr/[A-Za-z0-9_]+" | sed 's#.*/##' | sort -u > $T/framework-attrs.txt
python3 scripts/fixres.py $T/framework-attrs.txt $A/*/res
ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m -J $GEN -M src/main/AndroidManifest.xml -S src/main/res $LIBS $ASSETS --auto-add-overlay \
  --extra-packages ${PKGS#:} -I $FW -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.garmevex.roby
P
