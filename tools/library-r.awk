# Writes <pkg>.R (Java) holding the symbols of one library's R.txt with the final ids
# that aapt gave them in the app's R.txt -- what the Android Gradle plugin does for AARs.
# usage: awk -v pkg=androidx.appcompat -f library-r.awk APP/R.txt LIB/R.txt > R.java
FNR == NR {                                    # the app's R.txt (final ids)
  key = $2 " " $3
  if ($1 == "int[]") { v = $0; sub(/^[^{]*/, "", v); value[key] = v } else value[key] = $4
  next
}
{                                              # the library's R.txt (placeholder ids)
  key = $2 " " $3
  if (!(key in value)) { missing++; next }
  if (seen[key]++) next
  type = $2
  if (!(type in body)) order[++ntypes] = type
  if ($1 == "int[]") body[type] = body[type] "    public static final int[] " $3 " = " value[key] ";\n"
  else               body[type] = body[type] "    public static final int " $3 " = " value[key] ";\n"
}
END {
  print "/* generated from R.txt by tools/library-r.awk: do not edit */"
  print "package " pkg ";\n"
  print "public final class R {"
  for (i = 1; i <= ntypes; i++) {
    print "  public static final class " order[i] " {"
    printf "%s", body[order[i]]
    print "  }"
  }
  print "}"
  if (missing) printf "library-r.awk: %s: %d symbols of R.txt not in the app's R.txt\n", pkg, missing > "/dev/stderr"
}
