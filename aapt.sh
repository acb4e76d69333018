#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs' classes into target/classes (Robolectric's test AARs
# into target/test-classes), makes R for the app and each library with aapt, and the resources apk,
# and tells Robolectric where they are.
set -e
t=target
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
S=
P=
for a in $t/aars/main/*.aar; do
  d=$t/aar/$(basename $a .aar)
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d $t/classes -x 'META-INF/*'
  for j in $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $t/classes -x 'META-INF/*'; done
  [ ! -d $d/res ] || S="$S -S $d/res"
  P="$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
for a in $t/aars/test/*.aar; do
  unzip -qo $a classes.jar -d $t/aar/test
  unzip -qo $t/aar/test/classes.jar -d $t/test-classes -x 'META-INF/*'
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} \
  -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.garmefen.plc2relayonoff\n' \
  $PWD/src/main/AndroidManifest.xml $PWD/$t/resources.ap_ > $t/test-classes/com/android/tools/test_config.properties
