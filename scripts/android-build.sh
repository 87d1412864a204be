#!/usr/bin/env bash
# Does what Android's build tools would, run by Maven in generate-sources: unpacks the support
# AARs (classes into target/classes), compiles the app's and their resources with aapt into R
# classes and a resource apk holding the assets (with ammap from npm), writes Robolectric's test
# config, and makes the geocoding replacement's self-signed certificate and hosts file.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-unpacked $T/generated-sources/r
mkdir -p $T/aar-unpacked $T/generated-sources/r $T/classes $T/test-classes/com/android/tools $T/assets

res_args=() packages=()
for aar in $T/aars/*.aar; do
  dir=$T/aar-unpacked/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $T/classes; fi
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
for aar in $T/test-aars/*.aar; do
  unzip -p "$aar" classes.jar > $T/test-aar.jar
  unzip -qo $T/test-aar.jar -d $T/test-classes
done

cp -r src/main/assets/. $T/assets/
if [ ! -f $T/assets/ammap/maps/js/worldHigh.js ]; then
  (cd $T && npm pack --silent ammap3@3.21.15 > /dev/null \
    && tar xzf ammap3-3.21.15.tgz package/ammap/ammap.js package/ammap/maps/js/worldLow.js package/ammap/maps/js/worldHigh.js \
    && mv package/ammap assets/ && rm -rf package ammap3-3.21.15.tgz)
fi

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res_args[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -A $T/assets -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.fenrobex.worldmap
PROPS

G=$T/geocode
if [ ! -f $G/trust.p12 ]; then
  mkdir -p $G
  keytool -genkeypair -alias geocode -keyalg RSA -keysize 2048 -validity 3650 -dname CN=maps.googleapis.com \
    -ext SAN=dns:maps.googleapis.com -keystore $G/server.p12 -storetype PKCS12 -storepass changeit
  keytool -exportcert -alias geocode -keystore $G/server.p12 -storepass changeit -file $G/server.cer
  keytool -importcert -noprompt -alias geocode -file $G/server.cer -keystore $G/trust.p12 -storetype PKCS12 -storepass changeit
fi
printf '127.0.0.1 maps.googleapis.com\n127.0.0.1 localhost\n' > $G/hosts
