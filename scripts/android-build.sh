#!/usr/bin/env bash
# Android part of the Maven build (phase generate-sources):
#  - unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes.jar into
#    target/classes (test AARs into target/test-classes), their res/ handed to aapt;
#  - compiles src/main/res and the manifest with Debian's aapt into R classes and target/zyt.ap_;
#  - writes the test config that points Robolectric at them.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
aars="$target/aars"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$aars/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        classes="$target/classes"
        case "$name" in androidx.test.*) classes="$target/test-classes" ;; esac
        # an empty classes.jar (support-v4) makes unzip exit 11
        [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d "$classes" || [ $? -eq 11 ]; }
        touch "$dir"
    fi
    case "$name" in androidx.*) continue ;; esac   # androidx res clashes with support-compat's
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
done

# R classes the code imports and the repo lacks share com.nb.zyt.R's ids
packages+=(com.lantalio.hy.base com.lantalio.hy.browser.base com.lantalio.hy.browserfree com.lantalio.patch androidx.core)
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    $( [ -d "$base/src/main/assets" ] && echo "-A $base/src/main/assets" ) \
    --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/zyt.ap_"

# TLS key of the stand-in servers (stubs/), trusted by the test JVM; it names every host in stubs/hosts
if [ ! -f "$target/stub-tls.p12" ] || [ "$base/stubs/hosts" -nt "$target/stub-tls.p12" ]; then
    san=$(awk '!/^#/ && NF==2 {printf "%sdns:%s", (n++ ? "," : ""), $2}' "$base/stubs/hosts")
    rm -f "$target/stub-tls.p12"
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
        -ext "SAN=$san,ip:127.0.0.1" -keystore "$target/stub-tls.p12" -storetype PKCS12 \
        -storepass changeit -keypass changeit >/dev/null 2>&1
fi

# Stand-in native CTI library (stubs/native), built for this machine, and an empty libpjsua2 beside it
native="$target/native"
if [ ! -f "$native/libctripctiagentsdk.so" ] || [ "$base/stubs/native/ctripctiagentsdk.c" -nt "$native/libctripctiagentsdk.so" ]; then
    jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
    mkdir -p "$native"
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$native/libctripctiagentsdk.so" \
        "$base/stubs/native/ctripctiagentsdk.c" -lpthread
    gcc -shared -fPIC -o "$native/libpjsua2.so" -x c /dev/null
fi

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/zyt.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.nb.zyt
EOF
