#!/bin/sh -e
# Builds the app and runs its test under Robolectric.
dpkg -s aapt ivy >/dev/null 2>&1 || { apt-get update && apt-get install -y aapt ivy; }
npm i --no-save @capacitor/android@3.9.0
java -jar /usr/share/java/ivy.jar -warn -retrieve 'target/[artifact]-[revision].[ext]' -types jar aar bundle
cd target
S=../src/main
C=../node_modules/@capacitor/android/capacitor/src/main
P=com.getcapacitor.android
for a in *.aar; do
  d=${a%.aar}; unzip -qo $a -d $d; unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && aapt2 compile --dir $d/res -o $d.zip && R="$R -R $d.zip" && P=$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)
done
aapt2 compile --dir $C/res -o cap.zip
aapt2 compile --dir $S/res -o app.zip
awk -F'[ ;]+' '/class/{t=$6} / int /{if (t == "style") gsub("_", ".", $5); print "com.obbero.maeumongil:" t "/" $5 " = " $7}' $S/java/*/*/*/R.java > ids
aapt2 link -I android-all-*.jar --manifest $S/AndroidManifest.xml $R -R cap.zip -R app.zip --auto-add-overlay \
  --stable-ids ids --extra-packages $P --java gen -A $S/assets -A $C/assets -o app.apk
rm gen/com/obbero/maeumongil/R.java
javac -d classes -cp "*:classes" $(find gen $C/java ../src -name '*.java')
java -cp "classes:*:../src/test/resources" org.junit.runner.JUnitCore com.obbero.maeumongil.MainActivityTest
