#!/usr/bin/env bash
# Run by Maven at generate-resources: unpacks the AARs' classes into target/classes, makes R with
# aapt, and writes the hosts file and keystore that point the store's hosts at the stand-in.
set -eu
cd target
mkdir -p classes r
res=()
for aar in aars/*.aar; do
    dir=unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes; fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
aapt package -f -m -J r -F store.ap_ -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.recyclerview:com.daimajia.slider.library
printf '127.0.0.1 api.shopbuilder.example\n127.0.0.1 demostore.shopbuilder.example\n' >hosts
if [ ! -f store.p12 ]; then
    keytool -genkeypair -alias store -keyalg RSA -validity 3650 -dname CN=api.shopbuilder.example \
        -ext san=dns:api.shopbuilder.example,dns:demostore.shopbuilder.example \
        -keystore store.p12 -storetype PKCS12 -storepass changeit -keypass changeit
fi
