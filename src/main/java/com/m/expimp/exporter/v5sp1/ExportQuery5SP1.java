package com.m.expimp.exporter.v5sp1;

import com.m.expimp.exporter.v5.ExportQuery5;

/**
 * Dictionary queries of this version. It uses those of its parent unchanged; the next version
 * builds on it.
 */
public class ExportQuery5SP1 extends ExportQuery5 {
}
