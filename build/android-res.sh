#!/bin/bash
# Run by Maven: AAR classes into target/classes; R and Robolectric's resource apk (aapt); proto classes.
# $1: the AARs, ':'-joined; $2: the protobuf-javalite jar.
set -e
t=$PWD/target
rm -rf "$t/classes" "$t/generated-sources" "$t/aar"
mkdir -p "$t/classes" "$t/aar" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() packages=com.syvonix.qna
for a in ${1//:/ }; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"; done
  [[ $a == *react-android* || ! -d $d/res ]] && continue
  find "$d/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
    -e 's|"@id/|"@+id/|g' -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' \
    -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
  res+=(-S "$d/res")
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J "$t/generated-sources/r" -F "$t/qna.ap_"
protoc --java_out=lite:"$t/generated-sources/r" src/main/proto/*.proto
javac -nowarn --release 8 -cp "$2" -d "$t/classes" $(find "$t/generated-sources/r" -name '*.java')
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.elritro.apteanevents\n' \
  "$t/qna.ap_" "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
