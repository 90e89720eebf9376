package ValvaNix;

class ChainedCodec extends Asn1Element {

	StageOneCodec stageOne = new StageOneCodec();
	StageTwoCodec stageTwo = new StageTwoCodec();
	StageThreeCodec stageThree = new StageThreeCodec();

	public ChainedCodec() {
		// Both constructors set the tag 48 (0x30, SEQUENCE); encode wraps the output of the three
		// stages in it.
		tag = 48;
	}

	public ChainedCodec(CodecConfig config) {
		tag = 48;
		stageThree = new StageThreeCodec(config);
	}

	@Override
	public void encode(Asn1Writer output) throws ProviderException {
		// The stages are written in a fixed order into one buffer, which decodeContent reads back in
		// the same order.
		Asn1Writer internal = new Asn1Writer();
		stageOne.encode(internal);
		stageTwo.encode(internal);
		stageThree.encode(internal);
		internal.wrap(tag);
		output.write(internal.toByteArray());
	}

	@Override
	protected int decodeContent(byte[] input, int start) throws ProviderException {
		// Each stage has to finish before the next one is decoded
		int index = stageOne.decode(input, start);
		// A stage that is not done stops decoding at the returned index so the remaining stages
		// are not decoded from partial input.
		if (!stageOne.decoded) {
			return index;
		}
		index = stageTwo.decode(input, index);
		if (!stageTwo.decoded) {
			return index;
		}
		index = stageThree.decode(input, index);
		if (!stageThree.decoded) {
			return index;
		}
		return finishDecode(input, index);
	}
}
