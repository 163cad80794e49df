#!/usr/bin/env bash
# Links src/main/res and the manifest with Debian's aapt2 against the framework, giving every resource
# the number that the given R.java gives it, and tells Robolectric where the linked table is.
# Usage: res.sh [BUILD_DIR] (default target)
set -euo pipefail
cd "$(dirname "$0")"
build=$(realpath -m "${1:-target}")
out=$build/res
rm -rf "$out"
mkdir -p "$out" "$build/test-classes/com/android/tools"
awk '/static final class/ { type = $5 }
	/public static final int [A-Za-z_0-9]+ = [0-9]+;/ && type != "styleable" {
		v = $7; sub(";", "", v); printf "com.mirivio.park_car:%s/%s = 0x%08x\n", type, $5, v }' \
	src/main/java/com/mirivio/park_car/R.java > "$out/ids.txt"
# Robolectric refuses a manifest that declares a permission in the android.permission namespace, so the copy
# linked here for it leaves out that one <permission> line of src/main/AndroidManifest.xml.
sed '/<permission /d' src/main/AndroidManifest.xml > "$out/AndroidManifest.xml"
aapt2 compile --dir src/main/res -o "$out/compiled.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest "$out/AndroidManifest.xml" \
	--stable-ids "$out/ids.txt" -o "$out/app.apk" "$out/compiled.zip"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$out/AndroidManifest.xml
android_resource_apk=$out/app.apk
android_custom_package=com.mirivio.park_car
END
