#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the
# class paths, and runs Debian's aapt over the own and the AARs' resources. It writes R for the
# own packages and the AARs' packages, and the resource apk and test_config.properties that
# Robolectric reads.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

# Own res first, then the AARs, each before the AARs it depends on.
order="qmui material glide gifdecoder volley viewpager2 transition recyclerview legacy-support-core-ui
  swiperefreshlayout slidingpanelayout exifinterface dynamicanimation legacy-support-core-utils print
  localbroadcastmanager documentfile coordinatorlayout constraintlayout cardview asynclayoutinflater appcompat
  drawerlayout appcompat-resources vectordrawable-animated interpolator vectordrawable fragment loader
  lifecycle-livedata viewpager customview cursoradapter annotation-experimental activity tracing
  lifecycle-viewmodel-savedstate lifecycle-livedata-core savedstate lifecycle-viewmodel core
  versionedparcelable lifecycle-runtime core-runtime"
# Libraries that only the tests use (Robolectric's own).
test_only="monitor espresso-idling-resource"
# The first commit already holds R for these packages.
own_r="androidx.cardview androidx.lifecycle.runtime androidx.lifecycle.viewmodel.savedstate"

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    [ "$aar" -nt "$dir" ] || continue
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    classes="$target/classes"
    case " $test_only " in *" $name "*) classes="$target/test-classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"
    done
    [ -d "$dir/res" ] || continue
    # Plain rewrites that let aapt v1 read what newer tools wrote.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
done

res_args=(-S "$base/src/main/res")
packages=com.velvabex.ad.xiaomiadadapter
for name in $order; do
    [ -d "$target/aar/$name/res" ] || continue
    res_args+=(-S "$target/aar/$name/res")
    package=$(grep -o 'package="[^"]*"' "$target/aar/$name/AndroidManifest.xml" | cut -d'"' -f2)
    case " $own_r " in *" $package "*) ;; *) packages="$packages:$package" ;; esac
done

# R for com.velvabex.sdkmanager (the manifest's package) and the extra packages.
aapt package -f --auto-add-overlay -I "$framework" -M "$base/src/main/AndroidManifest.xml" \
    "${res_args[@]}" -m -J "$target/generated-sources/r" --extra-packages "$packages"

# The apk Robolectric runs: the example game's manifest, and its res ahead of the others. The game
# only overrides values there (app_name), so every id stays as in R above.
aapt package -f --auto-add-overlay -I "$framework" -M "$base/src/test/AndroidManifest.xml" \
    -S "$base/src/test/res" "${res_args[@]}" -F "$target/example-game.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$base/src/test/AndroidManifest.xml
android_resource_apk=$target/example-game.ap_
android_custom_package=com.velvabex.sdkmanager
PROPERTIES
