#!/usr/bin/env bash
# Build step run by Maven (generate-sources): does what the Android Gradle plugin would.
# Unpacks the aars copied to target/aars, puts their classes.jar on the class path (target/classes,
# or target/test-libs for test-only aars), makes R and the resource file with aapt, writes
# Robolectric's test_config.properties, and makes the content server stand-in's TLS key.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD
t=$top/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aar" "$t/classes" "$t/test-libs" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

res=()
for a in "$t"/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$t/aar/$n
  if [ ! -d "$d" ]; then mkdir -p "$d" && (cd "$d" && jar xf "$a"); fi
  if [ -f "$d/classes.jar" ]; then
    case $n in androidx.test.*) out=$t/test-libs ;; *) out=$t/classes ;; esac
    (cd "$out" && jar xf "$d/classes.jar")
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.mediacompat:android.support.coordinatorlayout:android.support.v7.recyclerview

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.galletix.teachmeanatomy
EOF

# Self-signed key of the content server stand-in (stubs/server) and the trust store of the JVM
# that runs the app; made here, never committed.
if [ ! -f "$t/content-host-trust.p12" ]; then
  rm -f "$t/content-host.p12" "$t/content-host.cer"
  keytool -genkeypair -alias content-host -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=content-host.example -ext SAN=dns:content-host.example -storetype PKCS12 \
    -keystore "$t/content-host.p12" -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias content-host -keystore "$t/content-host.p12" -storepass changeit \
    -file "$t/content-host.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias content-host -file "$t/content-host.cer" -storetype PKCS12 \
    -keystore "$t/content-host-trust.p12" -storepass changeit >/dev/null 2>&1
fi
