#!/bin/sh
# Unpacks the AAR dependencies (classes onto the class path, res/ for aapt), makes R with Debian's
# aapt and writes the config that tells Robolectric where the manifest and resources are.
# Usage: build/aapt.sh <target dir> <framework-res.apk>
set -e
target=$1
framework=$2
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res="" packages=""
for aar in "$target"/aars/*.aar; do
	dir="$target/aar/$(basename "$aar" .aar)"
	if [ ! -d "$dir" ]; then
		unzip -qo "$aar" -d "$dir"
		for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
			[ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
		done
		if [ -f "$dir/res/values/values.xml" ]; then
			sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
				-e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' \
				"$dir/res/values/values.xml"
		fi
	fi
	[ -d "$dir/res" ] && res="$res -S $dir/res"
	package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
	packages="$packages${packages:+:}$package"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
	-S src/main/res $res -J "$target/generated-sources/r" -F "$target/resources.ap_" \
	--extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.lorrilix.yourthailandstock
PROPS
